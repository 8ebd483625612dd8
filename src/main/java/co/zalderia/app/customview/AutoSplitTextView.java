/*
 * Text view that, before measuring, rewrites its own text by inserting line breaks at character
 * boundaries so no line is wider than the content area. It rewrites only when both dimensions are
 * exact, the view already has a size from an earlier layout, and splitting is enabled; otherwise
 * it measures normally.
 */
package co.zalderia.app.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import app.nettest.StringUtil;

@SuppressLint("AppCompatCustomView")
public class AutoSplitTextView extends android.widget.TextView {

    public boolean autoSplitEnabled = true;

    public AutoSplitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getWidth and getHeight are 0 before the first layout, so the first measure pass never
        // rewrites.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY
            && MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
            && getWidth() > 0 && getHeight() > 0 && autoSplitEnabled) {
            String contents = getText().toString();
            Paint textPaint = getPaint();
            // Example: width 200 with 10 padding on each side leaves 180 pixels per line.
            float maxWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            // Carriage returns are dropped and the text is handled one existing line at a time;
            // split discards trailing empty pieces.
            String[] sl = contents.replaceAll("\r", "").split("\n");
            StringBuilder sb = new StringBuilder();
            for( String s : sl ) {
                if (textPaint.measureText(s) <= maxWidth) {// 如果本行未达到最大宽度，则加上回车符,保留换行符
                    sb.append(s);
                } else {
                    float oneWidth = 0;
                    // Widths are summed char by char; when a char would overflow, a break is
                    // inserted, the sum reset and --i retries that char on the new line. Example:
                    // with maxWidth 100 and chars 30 wide, "abcd" becomes "abc\nd" since d would
                    // bring the sum to 120.
                    for (int i = 0; i != s.length(); ++i) {
                        char c = s.charAt(i);
                        oneWidth += textPaint.measureText(String.valueOf(c));
                        if (oneWidth <= maxWidth || oneWidth == textPaint.measureText(String.valueOf(c))) {// a character wider than the line still gets a line of its own
                            sb.append(c);
                        } else {
                            sb.append("\n");
                            oneWidth = 0;
                            --i;
                        }
                    }
                }
                // Each source line ends with a break here, one more than the text had.
                sb.append("\n");
            }
            /**
             *  删除换行符，解决默认加上一个换行的问题
             */
            if( !contents.endsWith("\n") ) {
                // Removes that extra break unless the original text ended with a newline; "ab\n"
                // splits to ["ab"], builds "ab\n" and keeps it.
                sb.deleteCharAt( sb.length() - 1 );
            }
            String ret = sb.toString();
            if( !StringUtil.isEmpty( ret ) ) {
                // setText is called inside onMeasure, so super.onMeasure below measures the
                // rewritten text.
                setText( ret ) ;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setAutoSplitEnabled(boolean enabled) {
        autoSplitEnabled = enabled;
    }
}
