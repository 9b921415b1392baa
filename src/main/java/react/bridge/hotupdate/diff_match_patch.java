/*
 * Parsing and applying are separate steps: patch_fromText turns the text into Patch objects, and
 * patch_apply rebuilds each hunk's old and new text from its diffs and splices them in, one hunk
 * after another. A running offset carries the drift found by earlier hunks to the next. The text
 * is only searched for exact matches; there is no fuzzy matching.
 */
package react.bridge.hotupdate;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The patch half of the diff-match-patch text format that the bundle server sends: reads patches
 * written as "@@ -start1,length1 +start2,length2 @@" hunks of %-encoded " ", "-" and "+" lines,
 * and applies them to a text. A hunk applies where its old text is found, nearest to its expected
 * place; a hunk whose old text is not found is skipped and reported false.
 */
public class diff_match_patch {

    public enum Operation { DELETE, INSERT, EQUAL }

    public static class Diff {
        public Operation operation;
        public String text;

        public Diff(Operation operation, String text) {
            this.operation = operation;
            this.text = text;
        }
    }

    public static class Patch {
        public LinkedList<Diff> diffs = new LinkedList<Diff>();
        public int start1;
        public int start2;
        public int length1;
        public int length2;
    }

    /**
     * A length may be left out, as in "@@ -5 +5,3 @@", which the parser reads as length 1.
     */
    private static final Pattern HEADER = Pattern.compile("^@@ -(\\d+),?(\\d*) \\+(\\d+),?(\\d*) @@$");

    public List<Patch> patch_fromText(String textline) throws IllegalArgumentException {
        List<Patch> patches = new LinkedList<Patch>();
        if (textline == null || textline.length() == 0) {
            return patches;
        }
        LinkedList<String> text = new LinkedList<String>();
        for (String l : textline.split("\n")) {
            text.add(l);
        }
        while (!text.isEmpty()) {
            Matcher m = HEADER.matcher(text.getFirst());
            if (!m.matches()) {
                throw new IllegalArgumentException("Invalid patch string: " + text.getFirst());
            }
            Patch patch = new Patch();
            patches.add(patch);
            // Header starts are 1-based; they become 0-based, except when the length is 0. For
            // example, "@@ -5 +5,3 @@" gives start1 4, length1 1, start2 4, length2 3, while
            // "-7,0" keeps start1 7 with length1 0.
            patch.start1 = Integer.parseInt(m.group(1));
            if (m.group(2).length() == 0) {
                patch.start1--;
                patch.length1 = 1;
            } else if (m.group(2).equals("0")) {
                patch.length1 = 0;
            } else {
                patch.start1--;
                patch.length1 = Integer.parseInt(m.group(2));
            }
            patch.start2 = Integer.parseInt(m.group(3));
            if (m.group(4).length() == 0) {
                patch.start2--;
                patch.length2 = 1;
            } else if (m.group(4).equals("0")) {
                patch.length2 = 0;
            } else {
                patch.start2--;
                patch.length2 = Integer.parseInt(m.group(4));
            }
            text.removeFirst();
            while (!text.isEmpty()) {
                String line = text.getFirst();
                // Blank lines are dropped, such as the one left by a trailing newline.
                if (line.length() == 0) {
                    text.removeFirst();
                    continue;
                }
                char sign = line.charAt(0);
                if (sign == '@') {
                    break;
                }
                String body;
                try {
                    // A literal "+" is escaped first, so URLDecoder keeps it instead of turning it
                    // into a space; only the %-escapes are decoded.
                    body = URLDecoder.decode(line.substring(1).replace("+", "%2B"), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // Java requires every platform to support UTF-8, so this is not expected to be
                    // reached.
                    throw new Error("This system does not support UTF-8.", e);
                }
                if (sign == '-') {
                    patch.diffs.add(new Diff(Operation.DELETE, body));
                } else if (sign == '+') {
                    patch.diffs.add(new Diff(Operation.INSERT, body));
                } else if (sign == ' ') {
                    patch.diffs.add(new Diff(Operation.EQUAL, body));
                } else {
                    throw new IllegalArgumentException("Invalid patch mode '" + sign + "' in: " + body);
                }
                text.removeFirst();
            }
        }
        return patches;
    }

    /** Returns {new text, boolean[] applied per patch}. */
    public Object[] patch_apply(LinkedList<Patch> patches, String text) {
        boolean[] results = new boolean[patches.size()];
        int delta = 0;
        int i = 0;
        for (Patch p : patches) {
            StringBuilder oldText = new StringBuilder();
            StringBuilder newText = new StringBuilder();
            for (Diff d : p.diffs) {
                // Old text is the EQUAL and DELETE pieces in order; new text is the EQUAL and
                // INSERT pieces.
                if (d.operation != Operation.INSERT) {
                    oldText.append(d.text);
                }
                if (d.operation != Operation.DELETE) {
                    newText.append(d.text);
                }
            }
            // The expected place is start2 shifted by the drift seen so far, never below 0.
            int expected = Math.max(0, p.start2 + delta);
            // An empty old text is found at the expected place (clamped to the text length), so a
            // pure insertion always applies.
            int loc = nearest(text, oldText.toString(), expected);
            if (loc >= 0) {
                text = text.substring(0, loc) + newText + text.substring(loc + oldText.length());
                // The drift becomes the gap between where the hunk was found and where it claimed
                // to be. For example, start2 10 found at 14 gives delta 4, so the next hunk is
                // looked for 4 places later than its own start2.
                delta = loc - p.start2;
                results[i] = true;
            } else {
                // A skipped hunk pulls the drift back by the growth it would have made. For
                // example, length1 3 and length2 5 lower delta by 2.
                delta -= p.length2 - p.length1;
            }
            i++;
        }
        return new Object[]{text, results};
    }

    private static int nearest(String text, String pattern, int expected) {
        // indexOf searches from the expected place onward, and lastIndexOf searches at or before
        // it.
        int after = text.indexOf(pattern, Math.min(expected, text.length()));
        int before = text.lastIndexOf(pattern, expected);
        if (after < 0) {
            return before;
        }
        if (before < 0) {
            return after;
        }
        // The closer match wins, and a tie goes to the earlier one. For example, expected 10 with
        // matches at 7 and 14 gives 3 <= 4, so 7.
        return expected - before <= after - expected ? before : after;
    }
}
