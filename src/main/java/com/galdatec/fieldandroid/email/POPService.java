package com.galdatec.fieldandroid.email;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Every method returns a fixed value without contacting any server: an empty list, false, null or
 * a default result. Callers must handle null from the content, abstract and attachment calls.
 */
public class POPService implements InCommingService {

	@Override
	public List<EmailEntity> getMailList(Account account, int start, int end,
			FolderEntity folder) {
		return new ArrayList<EmailEntity>();
	}

	@Override
	public List<FolderEntity> getFolders(Account account) {
		return new ArrayList<FolderEntity>();
	}

	@Override
	public boolean deleteMessage(Account account, EmailEntity email) {
		return false;
	}

	@Override
	public EmailEntity getMessageContent(Account account, EmailEntity email)
			throws Exception {
		return null;
	}

	@Override
	public HashMap<String, EmailEntity> getMessageAbstract(Account account,
			int start, int end, FolderEntity folder) throws Exception {
		return null;
	}

	@Override
	public String downloadAttachment(Account account, EmailEntity email,
			String attachId, String localPath, SaveFileCallback saveCallback)
			throws Exception {
		return null;
	}

	@Override
	public VerifyAccountResult VerifyAccountConfig(Account account) {
		// The result's fields keep their defaults, so result is false and message is 0, which
		// matches none of the codes.
		return new VerifyAccountResult();
	}

}
