/*
 * TextView that scrolls one banner string upward through itself, drawn with its own Paint at a
 * height driven by the per-frame counter step. onMeasure loads the banner list from SaveTools and
 * takes the first entry, or the placeholder "暂无商机" when the list is null or empty. onDraw redraws
 * the view again and again and adds one to step each frame. When step passes a limit it resets to
 * 0, reloads the list and moves to the next entry, wrapping back to the first. The string is only
 * ever set in onMeasure and in the onDraw reset.
 */
package com.tellefen.xu.jumai.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.bean.RecomBussinessBannerDTO;
import com.tellefen.xu.jumai.tools.LogUtils;
import com.tellefen.xu.jumai.tools.SaveTools;
import com.tellefen.xu.jumai.tools.Screen;

import java.util.ArrayList;

public class VerticalScrollTextView extends TextView {
	/**
	 * These are in unscaled units; onMeasure multiplies them by Screen.getScale into bottom and
	 * top.
	 */
	private final float BOTTOM = 27;
	private final float TOP = 75;

	private float bottom;
	private float top;

	private float width;
	private float scale;

	private float step = 0;
	private float textSize;
	private String string;
	private Paint mPaint = new Paint();

	private ArrayList<RecomBussinessBannerDTO> text;
	private int position = 0;

	private Context context;

	public VerticalScrollTextView(Context context) {
		super(context);
		this.context = context;

	}

	public VerticalScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		this.width = MeasureSpec.getSize(widthMeasureSpec);
		scale = Screen.getScale(context);
		bottom = BOTTOM * scale;
		top = TOP * scale;
		setEllipsize(TextUtils.TruncateAt.END);
		// The width must be exact, such as a fixed size or match_parent inside a sized parent; any
		// other mode throws.
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
		} else {
			throw new IllegalStateException(
					"ScrollLayout only canmCurScreen run at EXACTLY mode!");
		}
		// 获取广播
		text = SaveTools.getRecomBussinessBanner(context);
		if (text != null) {
			if (text.size() > 0) {
				this.string = text.get(0).getResources();
			} else {
				string = "暂无商机";
			}
		} else {
			string = "暂无商机";
		}

		// Stores the TextView's own size so that mPaint draws at the same size.
		textSize = getTextSize();
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Depends on onMeasure having set string before the first draw.
		if (string.length() == 0) {
			return;
		}
		mPaint.setTextSize(textSize);
		mPaint.setColor(getResources().getColor(R.color.grey_4c));
		// The baseline is 1.5h + textSize - step. It rises one pixel per frame until step reaches
		// bottom, then holds still until top, then rises again with a +47*scale jump. For example,
		// with scale 2, height 40 and textSize 30, the baseline starts at 90 below the view, holds
		// at 36, resumes at 34, and reaches 0 at step 184.
		if (step > bottom && step < top) {
			canvas.drawText(string, 0, getHeight() + textSize - bottom
					+ getHeight() / 2, mPaint);
		} else if (step <= bottom) {
			canvas.drawText(string, 0, getHeight() + textSize - step
					+ getHeight() / 2, mPaint);
		} else if (step >= top) {
			canvas.drawText(string, 0, getHeight() + textSize - step + scale
					* 47f + getHeight() / 2, mPaint);

		}
		// Calling invalidate inside onDraw keeps the view redrawing, so the scroll speed follows
		// the frame rate at one pixel per frame.
		invalidate();

		step = step + 1;



		// The limit is the step at which the third-phase baseline reaches 0 (184 in the example
		// above), so the text is fully above the view before the next entry starts.
		if (step >= getHeight() * 3 / 2 + textSize + (scale * 47f)) {
			step = 0;
			// 获取广播
			text = SaveTools.getRecomBussinessBanner(context);
			if (text != null) {
				for (int i = 0; i < text.size(); i++) {
					LogUtils.i("@@@@    text[" + i + "]=" + text.get(i));
				}
				if (text.size() > 0) {
				// Moves to the next index and wraps to 0 after the last, e.g. with 3 entries: 0,
				// 1, 2, 0.
				if(position < text.size() - 1) {
					position++;
				} else {
					position = 0;
				}
				 string = text.get(position).getResources();
				} else {
					string = "暂无商机";
				}
			} else {
				string = "暂无商机";
			}
			LogUtils.i(" (##############   string=" + string);
			textSize = getTextSize();
		}
	}

	// 将s分割成小段的字符
	private String[] split(String s, int i) {
		// A null input gives null. Mostly non-ASCII text is cut into chunks of i characters and
		// other text into chunks of 2i, e.g. 10 characters with i=4 gives ceil(10/4)=3 chunks of
		// 4, 4 and 2.
		String src[] = null;
		if (s != null) {
			String ts = s;
			if (isChinese(s)) {
				int l = (int) Math.ceil((double) s.length() / i);
				src = new String[l];
				for (int j = 0; j < l; j++) {
					if (ts.length() < i) {
						src[j] = ts;
					} else {
						src[j] = ts.substring(0, i);
						ts = ts.substring(i);
					}
				}

			} else {
				int l = (int) Math.ceil((double) s.length() / (i * 2));
				src = new String[l];
				for (int j = 0; j < l; j++) {
					if (ts.length() < i * 2) {
						src[j] = ts;
					} else {
						src[j] = ts.substring(0, i * 2);
						ts = ts.substring(i * 2);
					}
				}
			}

		}
		return src;
	}

	// 计算汉字和英文的比例，false即英文为主，反之为汉字
	private boolean isChinese(String s) {
		boolean isChinese = false;
		int j = 0;
		int y = 0;
		char[] ch = s.toCharArray();
		for (int i = 0; i < s.length(); i++) {
			char c = ch[i];
			// The byte cast keeps the low 8 bits and casting back sign-extends, so only characters
			// 0 to 127 compare equal and count as ASCII.
			byte b = (byte) c;
			if ((char) b != c) {// 非英文
				j++;
			} else {
				y++;
			}
		}
		// Non-ASCII characters count double, e.g. 3 non-ASCII against 5 ASCII gives 6 > 5, which
		// returns true.
		if (j * 2 > y) {
			isChinese = true;
		} else
			isChinese = false;

		return isChinese;
	}
}
