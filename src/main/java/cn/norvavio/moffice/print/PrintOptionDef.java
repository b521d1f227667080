/*
 * Defines short codes for print scope, output device and print-job status, plus a static table of
 * standard paper sizes keyed by integer type. The static initializer fills mPages when the class
 * loads, and all lookups only read it. Sizes can be found by key, or by width and height within a
 * fixed tolerance with A4 as the fallback, or listed all at once.
 */
package cn.norvavio.moffice.print;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PrintOptionDef {
	public static final short PRINT_WORKBOOK = 0;
	public static final short PRINT_WORKSHEET = 1;
	public static final short PRINT_SHEETAREA = 2;

	/** 虚拟打印机 */
	public static final short PRINT_TO_VIRTUAL = 0;
	/** 图片设备 */
	public static final short PRINT_TO_PICTURE = 1;
	/** PDF设备 */
	public static final short PRINT_TO_PDF = 2;
	/** 打印机 设备 */
	public static final short PRINT_TO_PRINTER = 3;
	/** PS 设备类型 */
	public static final short PRINT_TO_PS = 4;

	public static final short PRINT_FILE_FAIL = 0;
	public static final short PRINT_FILE_EMPTY = 1;
	public static final short PRINT_FILE_OK = 2;
	/** 已取消 */
	public static final short PRINT_FILE_CANCEL = 3;
	public static final short PRINT_FILE_SENDED = 4;

	public static class PageSize {
		public PageSize(int type, String name, float width, float height) {
			this.mWidth = width;
			this.mHeigth = height;
			this.mPageName = name;
			this.mIndex = type;
		}

		public int mIndex;
		public String mPageName;
		public float mWidth;
		public float mHeigth;
		/**
		 * Tolerance for equalsWidth, in the same units as mWidth and mHeigth.
		 */
		private static final int OFFSET = 10;

		/**
		 * Matches only if both dimensions are within 10 units, so orientation matters. A4 (595.28
		 * x 841.85) matches 600 x 835, but not 841.85 x 595.28.
		 */
		public boolean equalsWidth(float width, float height) {
			if (Math.abs(width - this.mWidth) <= OFFSET
					&& Math.abs(height - this.mHeigth) <= OFFSET) {
				return true;
			}
			return false;
		}

		@Override
		public boolean equals(Object obj) {
			PageSize source = (PageSize) obj;
			if (source == null) {
				return false;
			}

			// Equality uses only the type index and name and ignores the dimensions, matching the
			// fields hashCode combines.
			if ((this.mIndex == source.mIndex)
					&& (this.mPageName.equals(source.mPageName))) {
				return true;
			}

			return false;
		}

		@Override
		public int hashCode() {
			int hash = 1;
			hash = hash * 31 + this.mIndex;
			hash = hash * 31
					+ ((this.mPageName == null) ? 0 : mPageName.hashCode());
			return hash;
		}
	};

	public static PageSize getPageSizeByIndex(int index) {
		// HashMap.get returns null for a key not registered in the static table, such as 2 or 10.
		return mPages.get(index);
	}

	public static PageSize getA4() {
		// 9 is the key under which the static initializer registers A4.
		return mPages.get(9);
	}

	public static PageSize getPageSize(int type) {
		return mPages.get(type);
	}

	/**
	 * Returns the first entry in HashMap iteration order whose size is within tolerance. If none
	 * is, it returns A4 rather than null, so callers always get a page.
	 */
	public static PageSize getPageSize(float width, float height) {
		Iterator<Map.Entry<Integer, PageSize>> iter = mPages.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Map.Entry<Integer, PageSize> entry = iter.next();
			PageSize pageSize = entry.getValue();
			if (pageSize.equalsWidth(width, height)) {
				return pageSize;
			}
		}

		return getA4();
	}

	public static PageSize[] getPageSizeTypes() {
		// Entries follow HashMap iteration order, not ascending key order.
		PageSize[] pageSizes = new PageSize[mPages.size()];
		Iterator<Map.Entry<Integer, PageSize>> iter = mPages.entrySet()
				.iterator();
		int index = 0;
		while (iter.hasNext()) {
			Map.Entry<Integer, PageSize> entry = iter.next();
			pageSizes[index] = entry.getValue();
			index++;
		}

		return pageSizes;
	}

	/**
	 * Each entry's key equals its PageSize.mIndex, so getPageSize(type) and the object's own index
	 * agree.
	 */
	public static final HashMap<Integer, PageSize> mPages = new HashMap<Integer, PageSize>();
	static {
		PageSize page = new PageSize(1, "Letter", 612, 792);
		mPages.put(page.mIndex, page);
		page = new PageSize(3, "Tabloid", 792, 1224);
		mPages.put(page.mIndex, page);
		page = new PageSize(5, "Legal", 612, 1008);
		mPages.put(page.mIndex, page);
		page = new PageSize(6, "Statement", 396, 612);
		mPages.put(page.mIndex, page);
		page = new PageSize(7, "Executive", 522, 756);
		mPages.put(page.mIndex, page);
		page = new PageSize(8, "A3", 841.85f, 1190.55f);
		mPages.put(page.mIndex, page);
		page = new PageSize(9, "A4", 595.28f, 841.85f);
		mPages.put(page.mIndex, page);
		page = new PageSize(11, "A5", 419.5f, 595.28f);
		mPages.put(page.mIndex, page);
		page = new PageSize(12, "B4", 728.51f, 1031.82f);
		mPages.put(page.mIndex, page);
		page = new PageSize(13, "B5", 515.89f, 728.46f);
		mPages.put(page.mIndex, page);
	}
}
