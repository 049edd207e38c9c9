/*
 * Writes one object to a private app file with Java serialization, and reads it back by the same
 * file name. MODE_PRIVATE replaces any earlier file of that name.
 */
package com.demo.util;

import android.content.Context;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 对象在应用私有文件中的存取
 */
public class FileUtil {

	// 序列化对象到私有文件，成功返回true
	public static boolean saveObject(Context context, Object object, String fileName) {
		// The whole object graph must be Serializable. Any failure prints the stack trace and
		// returns false.
		try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(fileName, Context.MODE_PRIVATE))) {
			out.writeObject(object);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	// 读取私有文件中的对象，不存在或读取失败返回null
	public static Object openObject(Context context, String fileName) {
		try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(fileName))) {
			return in.readObject();
		} catch (Exception e) {
			// Any failure gives null, including a missing file or an unknown class, and callers
			// must cast a non-null result.
			return null;
		}
	}
}
