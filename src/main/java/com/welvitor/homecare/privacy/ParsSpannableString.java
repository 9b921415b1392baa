/*
 * Turns text with @@ markers into a SpannableString whose marked pieces are clickable. The
 * constructor strips the markers to build the display text. pars() splits the source on @@ and
 * puts one span on each odd-indexed piece. setSpanClick attaches listeners by span order, so it
 * has an effect only after pars().
 */
package com.welvitor.homecare.privacy;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ParsSpannableString {

    public String sourceText;
    public List<MyClickableSpan> spans = new ArrayList<MyClickableSpan>();

    /**
     * Stays an empty string unless the constructor gets a non-null text and a non-null view.
     */
    public SpannableString spannable = new SpannableString("");
    public TextView textView = null;

    public ParsSpannableString(String sourceText,TextView textView){
        this.sourceText = sourceText;
        this.textView = textView;
        if (textView == null || sourceText == null){
            return;
        }
        String replace = this.sourceText.replace("@@","");
        spannable = new SpannableString(replace);

    }

    public boolean pars(){
        if (sourceText == null){
            return false;
        }
        String[] list = sourceText.split("@@");
        spans.clear();
        if (list != null && list.length > 0 ){

            // m is where the previous link ends in the marker-free text. For "a@@b@@c@@d@@" the
            // split gives [a,b,c,d]: link b covers 1..2, m becomes 2, then link d covers 3..4 of
            // "abcd".
            int m = 0;
            // 解析需要显示的 字符串位置
            for (int i=1;i<list.length;i=i+2) {
                MyClickableSpan span = new MyClickableSpan();
                spans.add(span);
                int s = m+list[i - 1].length();
                int e = s + list[i].length();
                spannable.setSpan(span,s,e, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                m = s+list[i].length();
            }

            if (textView != null){
                textView.setText(spannable);
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                textView.setHighlightColor(Color.TRANSPARENT);
            }
            return true;
        } else{
            return false;
        }
    }

    public void setSpanClick(int pos,View.OnClickListener listener){
        // An index at or beyond the number of parsed spans is ignored.
        if (pos < spans.size()){
            spans.get(pos).setOnClickListener(listener);
        }
    }
}
