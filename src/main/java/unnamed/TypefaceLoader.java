/*
 * Builds Typeface objects by copying font data from a resource or a stream into a temporary file
 * and loading that file. It picks the entry of a font family or provider result whose weight and
 * italic flag are closest to a requested style. Typefaces created from a family are recorded in a
 * concurrent map keyed by the typeface's native handle, read through reflection, so
 * getCachedFamily can later find the family a typeface came from. Failures mostly return null
 * rather than throw.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.CancellationSignal;
import android.util.Log;

import androidx.core.content.res.FontResourcesParserCompat.FontFamilyFilesResourceEntry;
import androidx.core.content.res.FontResourcesParserCompat.FontFileResourceEntry;
import androidx.core.graphics.TypefaceCompat;
import androidx.core.graphics.TypefaceCompatUtil;
import androidx.core.provider.FontsContractCompat;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Creates typefaces from font resources, font provider results and streams, and remembers which
 * font family each created typeface came from.
 */
class TypefaceLoader {
    /**
     * Keys are native handles from getNativeInstance; a typeface whose handle reads as 0 is not
     * stored.
     */
    private ConcurrentHashMap<Long, FontFamilyFilesResourceEntry> cache = new ConcurrentHashMap<>();
    public Typeface createFromResourcesFile(Context context, Resources resources, int id, String path, int style) {
        // Returns null when no temp file is available, when copying the resource fails, or when
        // loading throws a RuntimeException. Once a temp file exists it is deleted in every case
        // after loading.
        File file = TypefaceCompatUtil.getTempFile(context);
        if (file == null) {
            return null;
        }
        try {
            if (!TypefaceCompatUtil.copyToFile(file, resources, id)) {
                return null;
            }
            return Typeface.createFromFile(file.getPath());
        } catch (RuntimeException e) {
            return null;
        } finally {
            file.delete();
        }
    }

    public Typeface createFromFontInfo(
            Context context, CancellationSignal cancellationSignal,
            FontsContractCompat.FontInfo[] fonts, int style) {
        // An empty array yields null before any content is opened.
        if (fonts.length < 1) {
            return null;
        }
        final FontsContractCompat.FontInfo font = findBestFontInfo(fonts, style);
        ContentResolver resolver = context.getContentResolver();
        InputStream in = null;
        try {
            in = resolver.openInputStream(font.getUri());
            // The stream is closed in finally whether or not loading succeeds, and an IOException
            // from opening or reading yields null.
            return createFromInputStream(context, in);
        } catch (IOException e) {
            return null;
        } finally {
            TypefaceCompatUtil.closeQuietly(in);
        }
    }

    protected Typeface createFromInputStream(Context context, InputStream in) {
        // Uses the same temp-file pattern as createFromResourcesFile, but the bytes come from the
        // stream, which this method does not close.
        final File tmpFile = TypefaceCompatUtil.getTempFile(context);
        if (tmpFile == null) {
            return null;
        }
        try {
            if (!TypefaceCompatUtil.copyToFile(tmpFile, in)) {
                return null;
            }
            return Typeface.createFromFile(tmpFile.getPath());
        } catch (RuntimeException e) {
            return null;
        } finally {
            tmpFile.delete();
        }
    }

    public Typeface createFromFamily(Context context, FontFamilyFilesResourceEntry family, Resources resources, int style) {
        // A family with no entries yields null without creating anything.
        final FontFileResourceEntry font = findBestFont(family, style);
        if (font == null) {
            return null;
        }
        Typeface typeface = TypefaceCompat.createFromResourcesFontFile(context, resources, font.getResourceId(), font.getFileName(), style);
        // A null typeface has native handle 0, so it is simply not cached.
        cacheFamily(typeface, family);
        return typeface;
    }

    private FontFileResourceEntry findBestFont(FontFamilyFilesResourceEntry family, int style) {
        return findBestMatch(family.getEntries(), style, new FontScorer<FontFileResourceEntry>() {
            @Override
            public int getWeight(FontFileResourceEntry font) {
                return font.getWeight();
            }

            @Override
            public boolean isItalic(FontFileResourceEntry font) {
                return font.isItalic();
            }
        });
    }

    protected FontsContractCompat.FontInfo findBestFontInfo(FontsContractCompat.FontInfo[] fonts, int style) {
        return findBestMatch(fonts, style, new FontScorer<FontsContractCompat.FontInfo>() {
            @Override
            public int getWeight(FontsContractCompat.FontInfo font) {
                return font.getWeight();
            }

            @Override
            public boolean isItalic(FontsContractCompat.FontInfo font) {
                return font.isItalic();
            }
        });
    }

    private static <T> T findBestMatch(T[] array, int style, FontScorer<T> scorer) {
        // Bold maps to weight 700 and anything else to 400; italic is matched as a separate flag.
        final int targetWeight = (style & Typeface.BOLD) == 0 ? 400 : 700;
        final boolean targetItalic = (style & Typeface.ITALIC) != 0;

        T bestMatch = null;
        int bestScore = Integer.MAX_VALUE;
        for (T font : array) {
            final int weightDiff = Math.abs(scorer.getWeight(font) - targetWeight);
            // Weight distance counts double and an italic mismatch adds 1, so weight dominates.
            // For a bold upright request, a 700 italic font scores 1 and beats a 600 upright one,
            // which scores 200.
            final int score = weightDiff * 2 + (scorer.isItalic(font) == targetItalic ? 0 : 1);
            // The comparison is strict, so among equal scores the earliest entry wins; an empty
            // array returns null.
            if (bestMatch == null || bestScore > score) {
                bestMatch = font;
                bestScore = score;
            }
        }
        return bestMatch;
    }

    /**
     * Adapts the two font entry types to the shared scoring in findBestMatch.
     */
    private interface FontScorer<T> {
        int getWeight(T t);
        boolean isItalic(T t);
    }

    private void cacheFamily(Typeface typeface, FontFamilyFilesResourceEntry family) {
        long nativeInstance = getNativeInstance(typeface);
        if (nativeInstance != 0) {
            cache.put(nativeInstance, family);
        }
    }

    private static long getNativeInstance(Typeface typeface) {
        if (typeface == null) {
            return 0;
        }
        try {
            // Reads Typeface's private native_instance field by reflection. If the field is
            // missing or inaccessible, the error is logged and 0 is returned, which callers treat
            // as no handle.
            Field nativeInstanceField = Typeface.class.getDeclaredField("native_instance");
            nativeInstanceField.setAccessible(true);
            return ((Number) nativeInstanceField.get(typeface)).longValue();
        } catch (NoSuchFieldException e) {
            Log.e("TypefaceCompatBaseImpl", "Could not retrieve font from family.", e);
        } catch (IllegalAccessException e) {
            Log.e("TypefaceCompatBaseImpl", "Could not retrieve font from family.", e);
        }
        return 0;
    }

    FontFamilyFilesResourceEntry getCachedFamily(Typeface typeface) {
        long nativeInstance = getNativeInstance(typeface);
        // Null typefaces and unreadable handles both map to 0 and give null.
        if (nativeInstance == 0) {
            return null;
        }
        return cache.get(nativeInstance);
    }
}
