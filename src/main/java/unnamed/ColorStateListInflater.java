/*
 * Builds a ColorStateList from a selector XML resource. createFromXml skips ahead to the first
 * start tag, createFromXmlInner requires that tag to be "selector", and inflateSelector turns each
 * direct child "item" into one color and one state spec. Each item's color comes from
 * android:color, with its alpha scaled by android:alpha or the app alpha attribute. Every other
 * attribute on the item is read as a state.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.appcompat.R;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.Xml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class ColorStateListInflater {
    public static final int RED_COLOR = 0xffff0000;

    @NonNull
    public static ColorStateList createFromXml(@NonNull Resources r,
                                               @NonNull XmlPullParser parser, @Nullable Resources.Theme theme)
            throws XmlPullParserException, IOException {
        final AttributeSet attrs = Xml.asAttributeSet(parser);

        int type;
        // The empty loop body skips text and other non-tag events. If the document ends before any
        // start tag appears, the check below throws.
        while ((type = parser.next()) != XmlPullParser.START_TAG
                && type != XmlPullParser.END_DOCUMENT) {
            // Seek parser to start tag.
        }

        if (type != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("No start tag found");
        }

        return createFromXmlInner(r, parser, attrs, theme);
    }

    @NonNull
    public static ColorStateList createFromXmlInner(@NonNull Resources r,
                                                    @NonNull XmlPullParser parser,
                                                    @NonNull AttributeSet attrs, @Nullable Resources.Theme theme)
            throws XmlPullParserException, IOException {

        final String name = parser.getName();
        // Only a "selector" root is accepted; any other root tag raises an XmlPullParserException
        // that includes the parser position.
        if (name.equals("selector")) {
            return inflateSelector(r, parser, attrs, theme);
        } else {
            throw new XmlPullParserException(
                    parser.getPositionDescription() + ": invalid color state list tag " + name);
        }
    }


    public static ColorStateList inflateSelector(@NonNull Resources r,
                                                 @NonNull XmlPullParser parser, @NonNull AttributeSet attrs,
                                                 @Nullable Resources.Theme theme) throws XmlPullParserException, IOException {
        // Items sit one level below the selector. The loop keeps running while it is inside that
        // depth and stops at the selector's own end tag, where the depth drops back. For example,
        // with the selector at depth 1 and items at depth 2, the loop stops at the END_TAG seen at
        // depth 1.
        final int innerDepth = parser.getDepth() + 1;
        // The starting capacity is 20. The append calls return the array to keep using, which is
        // why their results are reassigned.
        int[][] stateSpecs = new int[20][];
        int[] colors = new int[20];

        int type;
        int depth;
        int i = 0;

        while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
                && ((depth = parser.getDepth()) >= innerDepth || type != XmlPullParser.END_TAG)) {
            // Seek parser to start tag or end tag.
            if (type != XmlPullParser.START_TAG) {
                continue;
            }

            // Make sure we have a valid element before trying to parse it.
            // Detect nested tags of the same type.
            if (depth > innerDepth || !parser.getName().equals("item")) {
                continue;
            }

            TypedArray a = obtainAttributes(r, theme, attrs, R.styleable
                    .ColorStateListItem);
            // An item without a color gets the fallback 0xffff00ff rather than failing.
            int color = a.getColor(R.styleable.ColorStateListItem_android_color, 0xffff00ff);
            float alphaMod = 1.0f;
            // android:alpha takes priority over the app alpha attribute. With neither present,
            // alphaMod stays 1.0 and the color is unchanged.
            if (a.hasValue(R.styleable.ColorStateListItem_android_alpha)) {
                alphaMod = a.getFloat(R.styleable.ColorStateListItem_android_alpha, 1.0f);
            } else if (a.hasValue(R.styleable.ColorStateListItem_alpha)) {
                alphaMod = a.getFloat(R.styleable.ColorStateListItem_alpha, 1.0f);
            }
            a.recycle();

            // Parse all unrecognized attributes as state specifiers.
            int j = 0;
            final int numAttrs = attrs.getAttributeCount();
            int[] stateSpec = new int[numAttrs];
            for (int i2 = 0; i2 < numAttrs; i2++) {
                final int stateResId = attrs.getAttributeNameResource(i2);
                // Recognized attributes are skipped.
                if (stateResId != android.R.attr.color && stateResId != android.R.attr.alpha
                        && stateResId != R.attr.alpha) {
                    // Each remaining attribute stores its resource id when true and the negated id
                    // when false. For example, state_pressed="false" stores minus that id, meaning
                    // the state must not be pressed.
                    stateSpec[j++] = attrs.getAttributeBooleanValue(i2, false)
                            ? stateResId : -stateResId;
                }
            }
            // The spec is cut to the j states actually found. An item with only a color gets an
            // empty spec, which ColorStateList matches for any state.
            stateSpec = StateSet.trimStateSet(stateSpec, j);

            // Apply alpha modulation.
            color = modulateColorAlpha(color, alphaMod);

            colors = GrowableArrays.appendInt(colors, i, color);
            stateSpecs = GrowableArrays.appendItem(stateSpecs, i, stateSpec);

            i++;
        }

        // Exactly i entries are copied out, so a selector with no items yields a ColorStateList
        // with zero entries.
        int[] colorArray = new int[i];
        int[][] stateSpecArray = new int[i][];
        System.arraycopy(colors, 0, colorArray, 0, i);
        System.arraycopy(stateSpecs, 0, stateSpecArray, 0, i);
        return new ColorStateList(stateSpecArray, colorArray);
    }

    public static int modulateColorAlpha(int color, float alphaMod) {
        // For example, an opaque color has alpha 255. With alphaMod 0.5 the new alpha is
        // Math.round(127.5), which is 128.
        return ColorUtils.setAlphaComponent(color, Math.round(Color.alpha(color) * alphaMod));
    }

    public static TypedArray obtainAttributes(
            Resources res, Resources.Theme theme, AttributeSet set, int[] attrs) {
        // Without a theme, values are read from plain resources. With a theme, theme attribute
        // references can resolve, and no default style attribute or style resource is applied.
        if (theme == null) {
            return res.obtainAttributes(set, attrs);
        }
        return theme.obtainStyledAttributes(set, attrs, 0, 0);
    }
}
