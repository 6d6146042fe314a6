package com.elrodex.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

/**
 * 分页工厂: pages a UTF-8 text file and draws a page. m_mbBufBegin / m_mbBufEnd are the byte
 * offsets of the current page in the file; a page always starts and ends on a character
 * boundary. The page laid out from offset 0 starts with the book's title, subtitle, author and
 * introductions. Copy mode selects characters of the current page between two handles.
 */
public class BookPageFactory {
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private MappedByteBuffer m_mbBuf = null;
	private int m_mbBufLen = 0;
	private int m_mbBufBegin = 0;
	private int m_mbBufEnd = 0;
	private Bitmap m_book_bg = null;
	private int mWidth;
	private int mHeight;
	private Vector<String> m_lines = new Vector<String>();
	/** Lines drawn above the text on the page starting at offset 0. */
	private Vector<String> m_header = new Vector<String>();
	/** Text size in dp. */
	private int m_fontSize = 22;
	private float density = 1;
	private int m_textColor = Color.rgb(50, 50, 50);
	private int m_backColor = 0xffe7dcbe;
	private float marginWidth, marginHeight, lineHeight, textSize, mVisibleWidth;
	private int mLineCount;
	private boolean m_isfirstPage, m_islastPage;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mInfoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mCopyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String title, name, introduction, introductionauthor;
	public String Subhead;

	// 复制模式
	private boolean copying = false;
	private boolean showCopy = false;
	/** Selected characters of the page, inclusive, as indexes into the page's text. */
	private int copyBegin, copyEnd;
	private Rect upRect = new Rect();
	private Rect downRect = new Rect();
	private Rect copyRect = new Rect();

	public BookPageFactory(int w, int h, Context context, String title, String name, String introduction,
			String introductionauthor) {
		mWidth = w;
		mHeight = h;
		this.title = title;
		this.name = name;
		this.introduction = introduction;
		this.introductionauthor = introductionauthor;
		mPaint.setColor(m_textColor);
		mInfoPaint.setColor(m_textColor);
		measure();
	}

	/** Sizes from the font size and density. */
	private void measure() {
		textSize = m_fontSize * density;
		mPaint.setTextSize(textSize);
		mInfoPaint.setTextSize(12 * density);
		lineHeight = textSize * 1.5f;
		marginWidth = 15 * density;
		marginHeight = 20 * density;
		mVisibleWidth = mWidth - marginWidth * 2;
		float visibleHeight = mHeight - marginHeight - 36 * density;
		mLineCount = Math.max(1, (int) (visibleHeight / lineHeight));
	}

	public void openbook(String strFilePath) throws IOException {
		File book_file = new File(strFilePath);
		RandomAccessFile raf = new RandomAccessFile(book_file, "r");
		long lLen = raf.length();
		m_mbBuf = raf.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, lLen);
		raf.close();
		m_mbBufLen = (int) lLen;
	}

	/** The paragraph (up to and including '\n') that starts at nFromPos. */
	private byte[] readParagraphForward(int nFromPos) {
		int i = nFromPos;
		while (i < m_mbBufLen && m_mbBuf.get(i++) != 0x0a) {
		}
		byte[] buf = new byte[i - nFromPos];
		for (int j = 0; j < buf.length; j++) {
			buf[j] = m_mbBuf.get(nFromPos + j);
		}
		return buf;
	}

	/** The paragraph (or its part) that ends at nFromPos. */
	private byte[] readParagraphBack(int nFromPos) {
		int i = nFromPos - 1;
		while (i > 0 && m_mbBuf.get(i - 1) != 0x0a) {
			i--;
		}
		byte[] buf = new byte[nFromPos - i];
		for (int j = 0; j < buf.length; j++) {
			buf[j] = m_mbBuf.get(i + j);
		}
		return buf;
	}

	/** Moves a byte offset off UTF-8 continuation bytes. */
	private int charStart(int pos) {
		while (pos < m_mbBufLen && (m_mbBuf.get(pos) & 0xC0) == 0x80) {
			pos++;
		}
		return pos;
	}

	private static String stripNewline(String s) {
		int n = s.length();
		while (n > 0 && (s.charAt(n - 1) == '\n' || s.charAt(n - 1) == '\r')) {
			n--;
		}
		return s.substring(0, n);
	}

	private static int byteLength(String s) {
		return s.getBytes(UTF8).length;
	}

	/** End of the line that starts at start: as many characters as fit the width, at least one. */
	private int breakLine(String s, int start) {
		float w = 0;
		int i = start;
		while (i < s.length()) {
			int n = Character.charCount(s.codePointAt(i));
			w += mPaint.measureText(s, i, i + n);
			if (w > mVisibleWidth && i > start) {
				break;
			}
			i += n;
		}
		return i;
	}

	/** The lines of one paragraph; an empty paragraph is one empty line. */
	private Vector<String> wrap(String s) {
		Vector<String> lines = new Vector<String>();
		int pos = 0;
		do {
			int end = breakLine(s, pos);
			lines.add(s.substring(pos, end));
			pos = end;
		} while (pos < s.length());
		return lines;
	}

	private Vector<String> header() {
		Vector<String> lines = new Vector<String>();
		String[] texts = { title, Subhead, name == null ? null : "作者：" + name,
				introduction == null ? null : "简介：" + introduction,
				introductionauthor == null ? null : "作者简介：" + introductionauthor };
		for (String t : texts) {
			if (!TextUtils.isEmpty(t)) {
				lines.addAll(wrap(t.trim()));
			}
		}
		lines.add("");
		while (lines.size() > mLineCount / 2) {
			lines.remove(lines.size() - 1);
		}
		return lines;
	}

	/** Lays out one page from m_mbBufEnd and moves m_mbBufEnd to its end. */
	private Vector<String> pageDown() {
		Vector<String> lines = new Vector<String>();
		m_header = m_mbBufEnd == 0 ? header() : new Vector<String>();
		int max = mLineCount - m_header.size();
		while (lines.size() < max && m_mbBufEnd < m_mbBufLen) {
			int paraStart = m_mbBufEnd;
			byte[] paraBuf = readParagraphForward(paraStart);
			m_mbBufEnd += paraBuf.length;
			String strParagraph = stripNewline(new String(paraBuf, UTF8));
			int pos = 0;
			do {
				int end = breakLine(strParagraph, pos);
				lines.add(strParagraph.substring(pos, end));
				pos = end;
			} while (pos < strParagraph.length() && lines.size() < max);
			if (pos < strParagraph.length()) {
				// The page is full in mid-paragraph: the next page starts with the rest.
				m_mbBufEnd = charStart(paraStart + byteLength(strParagraph.substring(0, pos)));
			}
		}
		return lines;
	}

	/** Moves m_mbBufBegin back by one page of lines; m_mbBufEnd follows it. */
	private void pageUp() {
		Vector<String> lines = new Vector<String>();
		Vector<Integer> sizes = new Vector<Integer>();
		int begin = m_mbBufBegin;
		while (lines.size() < mLineCount && begin > 0) {
			byte[] paraBuf = readParagraphBack(begin);
			begin -= paraBuf.length;
			String strParagraph = stripNewline(new String(paraBuf, UTF8));
			Vector<String> paraLines = wrap(strParagraph);
			Vector<Integer> paraSizes = new Vector<Integer>();
			int rest = paraBuf.length;
			for (int i = 0; i < paraLines.size() - 1; i++) {
				paraSizes.add(byteLength(paraLines.get(i)));
				rest -= paraSizes.get(i);
			}
			paraSizes.add(rest);
			lines.addAll(0, paraLines);
			sizes.addAll(0, paraSizes);
		}
		while (lines.size() > mLineCount) {
			lines.remove(0);
			begin += sizes.remove(0);
		}
		m_mbBufBegin = charStart(Math.max(0, begin));
		m_mbBufEnd = m_mbBufBegin;
	}

	public void prePage() throws IOException {
		if (m_mbBufBegin <= 0) {
			m_mbBufBegin = 0;
			m_isfirstPage = true;
			return;
		} else {
			m_isfirstPage = false;
		}
		m_lines.clear();
		pageUp();
		m_lines = pageDown();
	}

	public void nextPage() throws IOException {
		if (m_mbBufEnd >= m_mbBufLen) {
			m_islastPage = true;
			return;
		} else {
			m_islastPage = false;
		}
		m_lines.clear();
		m_mbBufBegin = m_mbBufEnd;
		m_lines = pageDown();
	}

	public void onDraw(Canvas c) {
		if (m_lines.size() == 0) {
			m_lines = pageDown();
		}
		if (m_book_bg == null) {
			c.drawColor(m_backColor);
		} else {
			c.drawBitmap(m_book_bg, null, new Rect(0, 0, mWidth, mHeight), null);
		}
		mPaint.setColor(Color.rgb(140, 90, 40));
		for (int i = 0; i < m_header.size(); i++) {
			c.drawText(m_header.get(i), marginWidth, lineTop(i - m_header.size()) + textSize, mPaint);
		}
		mPaint.setColor(m_textColor);
		if (copying) {
			drawSelection(c);
		}
		for (int i = 0; i < m_lines.size(); i++) {
			c.drawText(m_lines.get(i), marginWidth, lineTop(i) + textSize, mPaint);
		}
		String strPercent = getStrPercent();
		float y = mHeight - 10 * density;
		c.drawText(strPercent, mWidth - marginWidth - mInfoPaint.measureText(strPercent), y, mInfoPaint);
		c.drawText(new SimpleDateFormat("HH:mm").format(new Date()), marginWidth, y, mInfoPaint);
		if (copying) {
			drawHandles(c);
		}
	}

	/** Top of text line i of the page (negative i: the header lines). */
	private float lineTop(int i) {
		return marginHeight + (m_header.size() + i) * lineHeight;
	}

	/** 阅读百分比 at the end of the page. */
	public String getStrPercent() {
		float fPercent = m_mbBufLen == 0 ? 0 : (float) m_mbBufEnd / m_mbBufLen;
		return new DecimalFormat("#0.0").format(fPercent * 100) + "%";
	}

	// ---- 复制 ----

	private String pageText() {
		StringBuilder sb = new StringBuilder();
		for (String line : m_lines) {
			sb.append(line);
		}
		return sb.toString();
	}

	/** Index in the page text of the character at (x, y), nearest one when outside the text. */
	private int charAt(int x, int y) {
		if (m_lines.size() == 0) {
			return 0;
		}
		int line = (int) Math.floor((y - lineTop(0)) / lineHeight);
		line = Math.max(0, Math.min(m_lines.size() - 1, line));
		int offset = 0;
		for (int i = 0; i < line; i++) {
			offset += m_lines.get(i).length();
		}
		String s = m_lines.get(line);
		float w = marginWidth;
		int i = 0;
		while (after(s, i) < s.length()) {
			w += mPaint.measureText(s, i, after(s, i));
			if (w > x) {
				break;
			}
			i = after(s, i);
		}
		return offset + i;
	}

	/** Index just after the character (code point) at i. */
	private static int after(String s, int i) {
		return i < s.length() ? i + Character.charCount(s.codePointAt(i)) : s.length();
	}

	/** Line of the character index (its text, index 0, and the index within the line). */
	private int[] lineOf(int index) {
		int offset = 0;
		for (int i = 0; i < m_lines.size(); i++) {
			int len = m_lines.get(i).length();
			if (index < offset + len || i == m_lines.size() - 1) {
				return new int[] { i, Math.min(index - offset, len) };
			}
			offset += len;
		}
		return new int[] { 0, 0 };
	}

	private float charX(int[] pos) {
		return marginWidth + mPaint.measureText(m_lines.get(pos[0]), 0, pos[1]);
	}

	private void drawSelection(Canvas c) {
		if (m_lines.size() == 0) {
			return;
		}
		mCopyPaint.setColor(0x6633B5E5);
		int[] b = lineOf(copyBegin);
		int[] e = lineOf(copyEnd);
		for (int i = b[0]; i <= e[0]; i++) {
			String s = m_lines.get(i);
			float left = i == b[0] ? charX(b) : marginWidth;
			float right = i == e[0] ? marginWidth + mPaint.measureText(s, 0, after(s, e[1]))
					: marginWidth + mPaint.measureText(s);
			c.drawRect(left, lineTop(i), right, lineTop(i) + lineHeight, mCopyPaint);
		}
	}

	/** The two handles, and the copy button above the selection (below it near the top). */
	private void drawHandles(Canvas c) {
		if (m_lines.size() == 0) {
			return;
		}
		int[] b = lineOf(copyBegin);
		int[] e = lineOf(copyEnd);
		String s = m_lines.get(e[0]);
		float r = textSize / 2;
		float bx = charX(b), by = lineTop(b[0]) - r;
		float ex = marginWidth + mPaint.measureText(s, 0, after(s, e[1]));
		float ey = lineTop(e[0]) + lineHeight + r;
		mCopyPaint.setColor(0xFF33B5E5);
		c.drawCircle(bx, by, r, mCopyPaint);
		c.drawCircle(ex, ey, r, mCopyPaint);
		upRect.set((int) (bx - 2 * r), (int) (by - 2 * r), (int) (bx + 2 * r), (int) (by + 2 * r));
		downRect.set((int) (ex - 2 * r), (int) (ey - 2 * r), (int) (ex + 2 * r), (int) (ey + 2 * r));
		if (!showCopy) {
			copyRect.setEmpty();
			return;
		}
		String label = "复制";
		int bw = (int) (mPaint.measureText(label) + textSize * 2);
		int bh = (int) lineHeight;
		int top = (int) (by - r - bh - r);
		if (top < 0) {
			top = (int) (ey + r + r);
		}
		int left = (int) Math.max(0, Math.min(mWidth - bw, bx - bw / 2));
		copyRect.set(left, top, left + bw, top + bh);
		mCopyPaint.setColor(0xDD333333);
		c.drawRoundRect(new RectF(copyRect), r / 2, r / 2, mCopyPaint);
		mPaint.setColor(Color.WHITE);
		c.drawText(label, left + textSize, top + (bh + textSize) / 2 - textSize / 8, mPaint);
		mPaint.setColor(m_textColor);
	}

	public void setCopying(boolean copying) {
		this.copying = copying;
	}

	public void setShowCopy(boolean showCopy) {
		this.showCopy = showCopy;
	}

	public void setBegincopy(Point p) {
		copyBegin = charAt(p.x, p.y);
	}

	public void setEndcopy(Point p) {
		copyEnd = charAt(p.x, p.y);
	}

	/** Drags the start (up) or end handle; the start never passes the end. */
	public void setCopyUpDownPos(int x, int y, boolean up) {
		int pos = charAt(x, y);
		if (up) {
			copyBegin = Math.min(pos, copyEnd);
		} else {
			copyEnd = Math.max(pos, copyBegin);
		}
	}

	public Rect getUpRect() {
		return upRect;
	}

	public Rect getDownRect() {
		return downRect;
	}

	public boolean isClickCopy(int x, int y) {
		return showCopy && copyRect.contains(x, y);
	}

	/** 复制选中的文字 */
	public String copyText() {
		String text = pageText();
		if (text.length() == 0) {
			return "";
		}
		int b = Math.min(copyBegin, text.length() - 1);
		int e = Math.min(copyEnd, text.length() - 1);
		return text.substring(b, after(text, e));
	}

	// ---- accessors ----

	public void clearM_lines() {
		m_lines.clear();
	}

	public Vector<String> getM_lines() {
		return m_lines;
	}

	public int getM_fontSize() {
		return m_fontSize;
	}

	public void setM_fontSize(int m_fontSize) {
		this.m_fontSize = m_fontSize;
		measure();
	}

	public void setDensity(float density) {
		this.density = density;
		measure();
	}

	public void setBgBitmap(Bitmap BG) {
		m_book_bg = BG;
	}

	public int getM_mbBufBegin() {
		return m_mbBufBegin;
	}

	public void setM_mbBufBegin(int m_mbBufBegin) {
		this.m_mbBufBegin = m_mbBufBegin;
	}

	public int getM_mbBufEnd() {
		return m_mbBufEnd;
	}

	public void setM_mbBufEnd(int m_mbBufEnd) {
		this.m_mbBufEnd = m_mbBufEnd;
	}

	public boolean isfirstPage() {
		return m_isfirstPage;
	}

	public boolean islastPage() {
		return m_islastPage;
	}
}
