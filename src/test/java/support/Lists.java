package support;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartetro.field.R;
import com.gartetro.field.pad.view.GridEmptyLoadingView;
import com.gartetro.field.pad.view.ListEmptyLoadingView;

import host.Host;

/** Reads and taps the rows of the app's pull-to-refresh lists as a user sees them. */
public final class Lists {
	/**
	 * Holds only static helpers, so it is never instantiated.
	 */
	private Lists() {
	}

	/** The list or grid of the fragment last shown in the manager's R.id.realtivelayout. */
	public static AbsListView shown(FragmentManager manager) {
		Fragment top = manager.findFragmentById(R.id.realtivelayout);
		if (top == null || top.getView() == null) {
			return null;
		}
		View view = top.getView().findViewById(R.id.emptyloadingview);
		return view instanceof ListEmptyLoadingView ? ((ListEmptyLoadingView) view).mListView
				: ((GridEmptyLoadingView) view).mGridView;
	}

	private static int headers(AbsListView list) {
		return list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
	}

	/** Data rows, without the pull header and the "more" footer; -1 for no list. */
	public static int rows(AbsListView list) {
		// -1 keeps "no list yet" apart from an empty list, so waitFor(manager, 0) does not pass
		// before a list is shown. With one pull header, ten rows and one footer, the adapter
		// counts 12 and this gives 10.
		return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount() - headers(list)
				- (list instanceof ListView ? ((ListView) list).getFooterViewsCount() : 0);
	}

	public static View row(AbsListView list, int row) {
		// Adapter positions count headers first: with one header, row 0 is position 1. A null
		// convertView builds a new row view, not the one on screen.
		return list.getAdapter().getView(row + headers(list), null, list);
	}

	public static String title(AbsListView list, int row) {
		return ((TextView) row(list, row).findViewById(R.id.title)).getText().toString();
	}

	public static void tap(AbsListView list, int row) {
		// The listener gets the header-counted position, as a real tap gives it; one main-thread
		// step lets the click's posted work run.
		list.performItemClick(row(list, row), row + headers(list), 0);
		Host.runUntil(() -> true);
	}

	/** Waits until the manager shows a list with the given number of rows, and returns it. */
	public static AbsListView waitFor(FragmentManager manager, int rows) {
		// The list is looked up again each step, since the shown fragment can change while it
		// loads.
		if (!Host.runUntil(() -> rows(shown(manager)) == rows)) {
			throw new AssertionError("expected " + rows + " rows, shown " + rows(shown(manager)));
		}
		return shown(manager);
	}
}
