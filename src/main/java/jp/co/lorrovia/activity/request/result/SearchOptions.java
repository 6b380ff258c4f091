package jp.co.lorrovia.activity.request.result;

/**
 * Plain holder of paging state. Everything starts at 0 or false, and nothing here keeps start, end
 * and the counts consistent with each other.
 */
public class SearchOptions {

	/** 件数. */
	private int totalCount;

	/** 始点. */
	private int startIndex;

	/** 終点. */
	private int endIndex;

	/** ページの件数 */
	private int pageCount;

	/** ページ番号 */
	private int pageNumber;

	/** 次のページがあるか？ true: まだ読み込むデータが存在する。 false: 最後まで読み込み済 */
	private boolean mHasMore;

	public int getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	/**
	 * Pass true while more data remains to be read, and false once everything has been loaded.
	 */
	public void setHasMore(boolean bool) {
		this.mHasMore = bool;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	public boolean getHasMore() {
		return mHasMore;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public void setEndIndex(int endIndex) {
		this.endIndex = endIndex;
	}

	public int getEndIndex() {
		return endIndex;
	}
}
