/*
 * Wraps text so its bidirectional direction survives being placed inside surrounding text of a
 * given context direction. unicodeWrapWithHeuristic judges the text's direction with a
 * TextDirectionHeuristic. It surrounds text whose direction differs from the context with an
 * embedding and pop-directional pair, and adds LRM or RLM marks at the edges when the text's
 * leading or trailing direction could spill into its neighbours. getEntryMark and getExitMark pick
 * those marks using the inner DirectionalityEstimator, a cursor that reads Character
 * directionality classes forward from the start or backward from the end while tracking embedding
 * levels. Builder and getInstance hand out one of two shared instances chosen by the default
 * locale's layout direction.
 */
package unnamed;

import android.text.SpannableStringBuilder;
import android.text.TextDirectionHeuristic;
import android.text.TextDirectionHeuristics;

import java.util.Locale;

public final class BidiFormatter {
    /**
     * U+200E LEFT-TO-RIGHT MARK and, on the next line, U+200F RIGHT-TO-LEFT MARK: invisible strong
     * characters that pin the direction at a text boundary.
     */
    private static final String LRM_STRING = Character.toString('\u200e');
    private static final String RLM_STRING = Character.toString('\u200f');
    /**
     * Shared instances for LTR and RTL contexts, both built with flags 2 and the first-strong
     * heuristic; Builder.build returns these instead of allocating when its settings match.
     */
    static final BidiFormatter DEFAULT_LTR_INSTANCE;
    static final BidiFormatter DEFAULT_RTL_INSTANCE;
    static final TextDirectionHeuristic DEFAULT_DIRECTION;

    static {
        // Assigned before the two constructor calls below because they read this field; in the
        // other order both instances would store a null heuristic.
        DEFAULT_DIRECTION = TextDirectionHeuristics.FIRSTSTRONG_LTR;
        DEFAULT_LTR_INSTANCE = new BidiFormatter(false, 2, BidiFormatter.DEFAULT_DIRECTION);
        DEFAULT_RTL_INSTANCE = new BidiFormatter(true, 2, BidiFormatter.DEFAULT_DIRECTION);
    }

    /**
     * Only bit 0x2 is ever read, by isRtl().
     */
    private final int flags;
    /**
     * Direction of the text the output will be embedded in; it decides whether an embedding is
     * needed and whether LRM or RLM can be emitted.
     */
    private final boolean isRtlContext;
    /**
     * Read only by unicodeWrap; unicodeWrapWithHeuristic takes its heuristic as an argument
     * instead.
     */
    private final TextDirectionHeuristic textDirectionHeuristic;

    BidiFormatter(final boolean isRtlContext, final int flags, final TextDirectionHeuristic textDirectionHeuristic) {
        this.isRtlContext = isRtlContext;
        this.flags = flags;
        this.textDirectionHeuristic = textDirectionHeuristic;
    }

    /**
     * Picks the mark that keeps the text's trailing direction from affecting what follows. In an
     * LTR context it returns LRM when the whole text is RTL or its exit direction is 1 (RTL). In
     * an RTL context it returns RLM when the text is LTR or its exit direction is -1 (LTR).
     * Otherwise it returns the empty string. unicodeWrapWithHeuristic passes the fixed RTL or LTR
     * heuristic matching its own result, so textIsRtl here repeats that result.
     */
    private String getExitMark(final CharSequence charSequence, final TextDirectionHeuristic textDirectionHeuristic) {
        final boolean textIsRtl = textDirectionHeuristic.isRtl(charSequence, 0, charSequence.length());
        if (!this.isRtlContext && (textIsRtl || getExitDirection(charSequence) == 1)) {
            return BidiFormatter.LRM_STRING;
        }
        if (this.isRtlContext && (!textIsRtl || getExitDirection(charSequence) == -1)) {
            return BidiFormatter.RLM_STRING;
        }
        return "";
    }

    /**
     * Android reports layout direction 1 (View.LAYOUT_DIRECTION_RTL) for right-to-left locales.
     */
    static boolean isRtlLocale(final Locale locale) {
        return android.text.TextUtils.getLayoutDirectionFromLocale(locale) == 1;
    }

    /**
     * Runs a fresh estimator with HTML skipping off; the result is -1 for LTR, 1 for RTL and 0
     * when no character decides.
     */
    private static int getEntryDirection(final CharSequence charSequence) {
        return new DirectionalityEstimator(charSequence, false).getEntryDirection();
    }

    /**
     * Same decision as getExitMark, but based on the text's leading direction, so the mark guards
     * the boundary in front of the text.
     */
    private String getEntryMark(final CharSequence charSequence, final TextDirectionHeuristic textDirectionHeuristic) {
        final boolean textIsRtl = textDirectionHeuristic.isRtl(charSequence, 0, charSequence.length());
        if (!this.isRtlContext && (textIsRtl || getEntryDirection(charSequence) == 1)) {
            return BidiFormatter.LRM_STRING;
        }
        if (this.isRtlContext && (!textIsRtl || getEntryDirection(charSequence) == -1)) {
            return BidiFormatter.RLM_STRING;
        }
        return "";
    }

    /**
     * Each call reads the current default locale, so a locale change is picked up. The result is
     * always one of the two shared instances, because Builder leaves flags and heuristic at their
     * defaults.
     */
    public static BidiFormatter getInstance() {
        return new Builder().build();
    }

    /**
     * Backward counterpart of getEntryDirection, scanning from the end of the text.
     */
    private static int getExitDirection(final CharSequence charSequence) {
        return new DirectionalityEstimator(charSequence, false).getExitDirection();
    }

    /**
     * Uses this instance's heuristic and always asks for boundary marks (isolate true).
     */
    public CharSequence unicodeWrap(final CharSequence charSequence) {
        return this.unicodeWrapWithHeuristic(charSequence, this.textDirectionHeuristic, true);
    }

    /**
     * Assembles the optional entry mark, then the text (wrapped in an embedding when its direction
     * differs from the context), then the optional exit mark. Example with DEFAULT_LTR_INSTANCE
     * (LTR context, flags 2) and text the heuristic judges RTL: isRtl() is true, so getEntryMark
     * adds LRM. The directions differ, so RLE, the text and PDF follow. getExitMark then adds LRM,
     * giving LRM RLE text PDF LRM. A null input returns null.
     */
    public CharSequence unicodeWrapWithHeuristic(final CharSequence charSequence, final TextDirectionHeuristic textDirectionHeuristic, final boolean isolate) {
        if (charSequence == null) {
            return null;
        }
        final boolean textIsRtl = textDirectionHeuristic.isRtl(charSequence, 0, charSequence.length());
        final SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        // The entry mark needs flag bit 0x2 (isRtl()) as well as isolate, while the exit mark
        // below needs isolate alone.
        if (this.isRtl() && isolate) {
            spannableStringBuilder.append(this.getEntryMark(charSequence, textIsRtl ? TextDirectionHeuristics.RTL : TextDirectionHeuristics.LTR));
        }
        // U+202B opens a right-to-left embedding and U+202A a left-to-right one. U+202C (POP
        // DIRECTIONAL FORMATTING) closes it so the embedding cannot leak into the following text.
        if (textIsRtl != this.isRtlContext) {
            spannableStringBuilder.append(textIsRtl ? '\u202b' : '\u202a');
            spannableStringBuilder.append(charSequence);
            spannableStringBuilder.append('\u202c');
        }
        else {
            spannableStringBuilder.append(charSequence);
        }
        if (isolate) {
            spannableStringBuilder.append(this.getExitMark(charSequence, textIsRtl ? TextDirectionHeuristics.RTL : TextDirectionHeuristics.LTR));
        }
        return spannableStringBuilder;
    }

    /**
     * True when bit 0x2 of flags is set; the value 2 used by the static instances and by Builder
     * sets it.
     */
    public boolean isRtl() {
        return (this.flags & 0x2) != 0x0;
    }

    /**
     * Cursor over a CharSequence whose charIndex and lastChar are changed by every read, so each
     * scan method resets charIndex before starting. Directions are Character.DIRECTIONALITY codes:
     * 0 LEFT_TO_RIGHT, 1 RIGHT_TO_LEFT, 2 RIGHT_TO_LEFT_ARABIC, 9 BOUNDARY_NEUTRAL, 12 WHITESPACE,
     * 13 OTHER_NEUTRALS, 14 and 15 LRE and LRO, 16 and 17 RLE and RLO, 18 PDF. The scan methods
     * return -1 for LTR, 1 for RTL and 0 for unknown.
     */
    private static class DirectionalityEstimator {
        /**
         * Holds the directionality of every char below U+0700 (1792 entries), so common scripts
         * avoid the Character lookup.
         */
        private static final byte[] DIR_TYPE_CACHE;

        static {
            DIR_TYPE_CACHE = new byte[1792];
            for (int i = 0; i < 1792; ++i) {
                DirectionalityEstimator.DIR_TYPE_CACHE[i] = Character.getDirectionality(i);
            }
        }

        private int charIndex;
        private final boolean isHtml;
        private char lastChar;
        private final int length;
        private final CharSequence text;

        DirectionalityEstimator(final CharSequence text, final boolean isHtml) {
            this.text = text;
            this.isHtml = isHtml;
            this.length = text.length();
        }

        private static byte charDirectionality(final char c) {
            if (c < '\u0700') {
                // c is below 1792, the cache length, so the index is always in range.
                return DirectionalityEstimator.DIR_TYPE_CACHE[c];
            }
            return Character.getDirectionality(c);
        }

        /**
         * Called after a ';' has been read backward in HTML mode. It scans back for the '&' that
         * would open an entity; if it finds one, the whole entity is consumed and reported as
         * WHITESPACE (12). If another ';' or the start of the text comes first, charIndex goes
         * back to where it stood after the original ';', and that ';' counts as OTHER_NEUTRALS
         * (13).
         */
        private byte skipEntityBackward() {
            final int charIndex = this.charIndex;
            char lastChar;
            do {
                final int currentIndex = this.charIndex;
                if (currentIndex <= 0) {
                    break;
                }
                final CharSequence text = this.text;
                this.charIndex = currentIndex - 1;
                this.lastChar = text.charAt(currentIndex - 1);
                lastChar = this.lastChar;
                if (lastChar == '&') {
                    return 12;
                }
            } while (lastChar != ';');
            this.charIndex = charIndex;
            final char restoredChar = ';';
            this.lastChar = restoredChar;
            return 13;
        }

        /**
         * Called after an '&' in HTML mode. It consumes characters through the next ';' or to the
         * end of the text, and reports the span as WHITESPACE either way.
         */
        private byte skipEntityForward() {
            int charIndex;
            do {
                charIndex = this.charIndex;
                if (charIndex >= this.length) {
                    return 12;
                }
                final CharSequence text = this.text;
                this.charIndex = charIndex + 1;
                this.lastChar = text.charAt(charIndex);
            } while (this.lastChar != ';');
            return 12;
        }

        /**
         * Called after a '>' in HTML mode. It scans back to the opening '<', skipping quoted
         * attribute values so that a bracket inside quotes does not end the tag. A complete tag
         * reads as WHITESPACE. Meeting another unquoted '>' or the start of the text first
         * restores the cursor, and the '>' counts as OTHER_NEUTRALS.
         */
        private byte skipTagBackward() {
            final int charIndex = this.charIndex;
        scan:
            while (true) {
                final int currentIndex = this.charIndex;
                if (currentIndex <= 0) {
                    break;
                }
                final CharSequence text = this.text;
                this.charIndex = currentIndex - 1;
                this.lastChar = text.charAt(currentIndex - 1);
                final char lastChar = this.lastChar;
                if (lastChar == '<') {
                    return 12;
                }
                if (lastChar != '>') {
                    if (lastChar != '\"' && lastChar != '\'') {
                        continue;
                    }
                    // Skip a quoted attribute value
                    final char quote = this.lastChar;
                    while (true) {
                        final int quoteIndex = this.charIndex;
                        if (quoteIndex <= 0) {
                            // A quote left open up to the start of the text returns to the outer
                            // loop, which then stops at index 0 and restores the cursor.
                            continue scan;
                        }
                        final CharSequence quotedText = this.text;
                        this.charIndex = quoteIndex - 1;
                        this.lastChar = quotedText.charAt(quoteIndex - 1);
                        if (this.lastChar == quote) {
                            continue scan;
                        }
                    }
                }
                break;
            }
            this.charIndex = charIndex;
            final char restoredChar = '>';
            this.lastChar = restoredChar;
            return 13;
        }

        /**
         * Forward counterpart of skipTagBackward. It consumes through the closing '>' with quoted
         * values skipped and returns WHITESPACE. If the end is reached first, the cursor returns
         * to just after the '<' and it counts as OTHER_NEUTRALS.
         */
        private byte skipTagForward() {
            final int charIndex = this.charIndex;
        scan:
            while (true) {
                final int currentIndex = this.charIndex;
                if (currentIndex >= this.length) {
                    break;
                }
                final CharSequence text = this.text;
                this.charIndex = currentIndex + 1;
                this.lastChar = text.charAt(currentIndex);
                final char lastChar = this.lastChar;
                if (lastChar == '>') {
                    return 12;
                }
                if (lastChar != '\"' && lastChar != '\'') {
                    continue;
                }
                // Skip a quoted attribute value
                final char quote = this.lastChar;
                while (true) {
                    final int quoteIndex = this.charIndex;
                    if (quoteIndex >= this.length) {
                        continue scan;
                    }
                    final CharSequence quotedText = this.text;
                    this.charIndex = quoteIndex + 1;
                    this.lastChar = quotedText.charAt(quoteIndex);
                    if (this.lastChar == quote) {
                        continue scan;
                    }
                }
            }
            this.charIndex = charIndex;
            final char restoredChar = '<';
            this.lastChar = restoredChar;
            return 13;
        }

        /**
         * Reads the code point before charIndex and moves the cursor past it, so charIndex must be
         * above 0. A low surrogate is joined with its high half through codePointBefore, so a
         * supplementary character steps back two chars and is classified as one code point. In
         * HTML mode a '>' or ';' starts tag or entity skipping, which can move the cursor further.
         */
        byte getDirectionalityBackward() {
            this.lastChar = this.text.charAt(this.charIndex - 1);
            if (Character.isLowSurrogate(this.lastChar)) {
                final int codePointBefore = Character.codePointBefore(this.text, this.charIndex);
                this.charIndex -= Character.charCount(codePointBefore);
                return Character.getDirectionality(codePointBefore);
            }
            --this.charIndex;
            final byte charDirectionality = charDirectionality(this.lastChar);
            if (!this.isHtml) {
                return charDirectionality;
            }
            if (this.lastChar == '>') {
                return this.skipTagBackward();
            }
            if (this.lastChar == ';') {
                return this.skipEntityBackward();
            }
            return charDirectionality;
        }

        /**
         * Forward counterpart of getDirectionalityBackward. It needs charIndex below length; a
         * high surrogate consumes its pair, and '<' or '&' starts HTML skipping.
         */
        byte getDirectionalityForward() {
            this.lastChar = this.text.charAt(this.charIndex);
            if (Character.isHighSurrogate(this.lastChar)) {
                final int codePointAt = Character.codePointAt(this.text, this.charIndex);
                this.charIndex += Character.charCount(codePointAt);
                return Character.getDirectionality(codePointAt);
            }
            ++this.charIndex;
            final byte charDirectionality = charDirectionality(this.lastChar);
            if (!this.isHtml) {
                return charDirectionality;
            }
            if (this.lastChar == '<') {
                return this.skipTagForward();
            }
            if (this.lastChar == '&') {
                return this.skipEntityForward();
            }
            return charDirectionality;
        }

        /**
         * Finds the direction that governs the start of the text. Reading forward, LRE, LRO, RLE
         * and RLO raise level and record their direction in levelDirection, and PDF lowers level.
         * A strong char at level 0 decides at once. Example: RLE, 'a', 'b', PDF: RLE gives level 1
         * and levelDirection 1, 'a' ends the loop at level 1, and 1 (RTL) is returned even though
         * 'a' is LTR.
         */
        int getEntryDirection() {
            this.charIndex = 0;
            int firstNonEmptyLevel = 0;
            int levelDirection = 0;
            int level = 0;
            while (this.charIndex < this.length && firstNonEmptyLevel == 0) {
                final byte directionalityForward = this.getDirectionalityForward();
                if (directionalityForward != 0) {
                    if (directionalityForward != 1 && directionalityForward != 2) {
                        // Boundary neutrals neither decide direction nor count as content.
                        if (directionalityForward == 9) {
                            continue;
                        }
                        switch (directionalityForward) {
                            case 14:
                            case 15: {
                                ++level;
                                levelDirection = -1;
                                continue;
                            }
                            case 16:
                            case 17: {
                                ++level;
                                levelDirection = 1;
                                continue;
                            }
                            case 18: {
                                --level;
                                levelDirection = 0;
                                continue;
                            }
                            // Weak and neutral classes leave the switch and, like a strong char
                            // inside an embedding, record the current level below.
                            default:
                                break;
                        }
                    }
                    else if (level == 0) {
                        return 1;
                    }
                }
                else if (level == 0) {
                    return -1;
                }
                // At level 0 this stores 0 and the scan goes on; above 0 it ends the loop.
                firstNonEmptyLevel = level;
            }
            if (firstNonEmptyLevel == 0) {
                return 0;
            }
            // levelDirection is 0 only when the last control seen was a PDF. For LRE, RLE, PDF,
            // 'a', the walk back below passes 'a', raises level to 2 at the PDF, drops it to 1 at
            // the RLE, and returns -1 at the LRE.
            if (levelDirection != 0) {
                return levelDirection;
            }
            // Walk back to find the embedding that opened the first strong character
            while (this.charIndex > 0) {
                switch (this.getDirectionalityBackward()) {
                    case 14:
                    case 15: {
                        if (firstNonEmptyLevel == level) {
                            return -1;
                        }
                        break;
                    }
                    case 16:
                    case 17: {
                        if (firstNonEmptyLevel == level) {
                            return 1;
                        }
                        break;
                    }
                    // Going backward, a PDF marks the end of a nested embedding, so level rises
                    // until that embedding's start brings it down again.
                    case 18: {
                        ++level;
                        continue;
                    }
                    default:
                        continue;
                }
                --level;
            }
            // No open embedding at firstNonEmptyLevel was found, so the direction stays unknown.
            return 0;
        }

        /**
         * Finds the direction that governs the end of the text, scanning backward from length.
         * level counts the PDFs passed minus the embedding starts passed, and a strong char at
         * level 0 decides at once. The first content char met at a nonzero level fixes
         * lastNonEmptyLevel, and the embedding start found at that level gives the answer.
         * Example: 'a', RLE, 'b', PDF: PDF makes level 1, 'b' sets lastNonEmptyLevel to 1, and the
         * RLE then matches and returns 1.
         */
        int getExitDirection() {
            this.charIndex = this.length;
            int level = 0;
            int lastNonEmptyLevel = 0;
            while (this.charIndex > 0) {
                final byte directionalityBackward = this.getDirectionalityBackward();
                if (directionalityBackward != 0) {
                    if (directionalityBackward == 1 || directionalityBackward == 2) {
                        if (level == 0) {
                            return 1;
                        }
                        if (lastNonEmptyLevel != 0) {
                            continue;
                        }
                    }
                    else {
                        // Boundary neutrals are skipped, as in getEntryDirection.
                        if (directionalityBackward == 9) {
                            continue;
                        }
                        switch (directionalityBackward) {
                            default: {
                                if (lastNonEmptyLevel == 0) {
                                    break;
                                }
                                continue;
                            }
                            // An embedding start that opens the level holding the last content
                            // decides the direction; any other start lowers level as the scan
                            // leaves that embedding.
                            case 14:
                            case 15: {
                                if (lastNonEmptyLevel == level) {
                                    return -1;
                                }
                                --level;
                                continue;
                            }
                            case 16:
                            case 17: {
                                if (lastNonEmptyLevel == level) {
                                    return 1;
                                }
                                --level;
                                continue;
                            }
                            // Going backward, a PDF enters a nested embedding.
                            case 18: {
                                ++level;
                                continue;
                            }
                        }
                    }
                }
                else {
                    if (level == 0) {
                        return -1;
                    }
                    if (lastNonEmptyLevel != 0) {
                        continue;
                    }
                }
                lastNonEmptyLevel = level;
            }
            // No strong char at level 0 and no matching embedding start, so the direction is
            // unknown.
            return 0;
        }
    }

    /**
     * Starts from the default locale's direction with flags 2 and the first-strong heuristic; with
     * those unchanged, build returns a shared instance.
     */
    public static final class Builder {
        private int flags;
        private boolean isRtlDefault;
        private TextDirectionHeuristic textDirectionHeuristic;

        /**
         * The default locale is read here, once, so a Builder made before a locale change keeps
         * the old direction.
         */
        public Builder() {
            this.initialize(isRtlLocale(Locale.getDefault()));
        }

        private static BidiFormatter instanceFor(final boolean isRtl) {
            if (isRtl) {
                return BidiFormatter.DEFAULT_RTL_INSTANCE;
            }
            return BidiFormatter.DEFAULT_LTR_INSTANCE;
        }

        private void initialize(final boolean isRtlDefault) {
            this.isRtlDefault = isRtlDefault;
            this.textDirectionHeuristic = BidiFormatter.DEFAULT_DIRECTION;
            this.flags = 2;
        }

        /**
         * Allocates only when flags or heuristic differ from the defaults; otherwise it picks
         * DEFAULT_RTL_INSTANCE or DEFAULT_LTR_INSTANCE by isRtlDefault.
         */
        public BidiFormatter build() {
            if (this.flags == 2 && this.textDirectionHeuristic == BidiFormatter.DEFAULT_DIRECTION) {
                return instanceFor(this.isRtlDefault);
            }
            return new BidiFormatter(this.isRtlDefault, this.flags, this.textDirectionHeuristic);
        }
    }
}
