package com.torderia.person2vehicle.help;

import android.content.Context;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.torderia.person2vehicle.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmoticonsUtil {

    private static final HashMap<String, Integer> emoticonsChar = new HashMap<>();
    private static final List<String> symbolCodes;
    private static final List<String> placeCodes;
    private static final List<String> objectCodes;
    private static final List<String> natureCodes;
    private static final List<String> peopleCodes;
    private static final Spannable.Factory spannableFactory = Spannable.Factory.getInstance();
    /**
     * Rebuilt by every getEmojiText call and then read by addSmiles. Until getEmojiText has run,
     * it is empty and addSmiles changes nothing.
     */
    private static HashMap<Pattern, Integer> a = new HashMap<>();

    public enum Type{
        PEOPLE,NAUTRE,OBJECTS,PLACES,SYMBOLS
    }

    /**
     * Returns a new list each call, so callers can change it without touching the static lists.
     */
    public static ArrayList<String> getCharsFromTags(Type type){
        ArrayList<String> arrayList;
        switch (type){
            case PEOPLE: arrayList = new ArrayList<>(peopleCodes);
                break;
            case NAUTRE: arrayList = new ArrayList<>(natureCodes);
                break;
            case OBJECTS:arrayList = new ArrayList<>(objectCodes);
                break;
            case PLACES:arrayList = new ArrayList<>(placeCodes);
                break;
            case SYMBOLS:arrayList = new ArrayList<>(symbolCodes);
                break;
            default:arrayList = new ArrayList<>();
        }

        return arrayList;
    }

    // Emoji made of two code points: flags and keycaps
    private static void initA()
    {
        a = new HashMap<Pattern, Integer>();
        // Each key is a literal two-code-point sequence, and the numbers match the drawable name.
        // For example, 127464 is 0x1F1E8 and 127475 is 0x1F1F3, giving u1f1e8_u1f1f3.
        // Pattern.quote makes the text match literally.
        a.put(Pattern.compile(Pattern.quote(String.format("%C%C", 127464, 127475))),R.drawable.u1f1e8_u1f1f3 );
        a.put(Pattern.compile(Pattern.quote(String.format("%C%C", 127465, 127466))),R.drawable.u1f1e9_u1f1ea );
        a.put(Pattern.compile(Pattern.quote(String.format("%C%C", 127466, 127480))),R.drawable.u1f1ea_u1f1f8 );
        a.put(Pattern.compile(Pattern.quote(String.format("%C%C", 127467, 127479))),R.drawable.u1f1eb_u1f1f7 );
        a.put(Pattern.compile(Pattern.quote(String.format("%C%C", 127468, 127463))),R.drawable.u1f1ec_u1f1e7 );
        a.put(Pattern.compile(Pattern.quote(String.format("%C%C", 127470, 127481))),R.drawable.u1f1ee_u1f1f9 );
        a.put(Pattern.compile(Pattern.quote(String.format("%C%C", 127471, 127477))),R.drawable.u1f1ef_u1f1f5 );
        a.put(Pattern.compile(Pattern.quote(String.format("%C%C", 127472, 127479))),R.drawable.u1f1f0_u1f1f7 );
        a.put(Pattern.compile(Pattern.quote(String.format("%C%C", 127479, 127482))),R.drawable.u1f1f7_u1f1fa );
        a.put(Pattern.compile(Pattern.quote(String.format("%C%C", 127482, 127480))),R.drawable.u1f1fa_u1f1f8 );

        // 35 is 0x23 ('#') and 8419 is 0x20E3, giving u23_u20e3. Digits 48 to 57 are '0' to '9'.
        a.put(Pattern.compile(Pattern.quote(String.format("%C%C", 35, 8419))),R.drawable.u23_u20e3 );
        a.put(Pattern.compile(Pattern.quote(String.format("%C%C", 48, 8419))),R.drawable.u30_u20e3 );
        a.put(Pattern.compile(Pattern.quote(String.format("%C%C", 49, 8419))),R.drawable.u31_u20e3 );
        a.put(Pattern.compile(Pattern.quote(String.format("%C%C", 50, 8419))),R.drawable.u32_u20e3 );
        a.put(Pattern.compile(Pattern.quote(String.format("%C%C", 51, 8419))),R.drawable.u33_u20e3 );
        a.put(Pattern.compile(Pattern.quote(String.format("%C%C", 52, 8419))),R.drawable.u34_u20e3 );
        a.put(Pattern.compile(Pattern.quote(String.format("%C%C", 53, 8419))),R.drawable.u35_u20e3 );
        a.put(Pattern.compile(Pattern.quote(String.format("%C%C", 54, 8419))),R.drawable.u36_u20e3 );
        a.put(Pattern.compile(Pattern.quote(String.format("%C%C", 55, 8419))),R.drawable.u37_u20e3 );
        a.put(Pattern.compile(Pattern.quote(String.format("%C%C", 56, 8419))),R.drawable.u38_u20e3 );
        a.put(Pattern.compile(Pattern.quote(String.format("%C%C", 57, 8419))),R.drawable.u39_u20e3 );
    }

    public static int getResource(String code)
    {
        // Throws NullPointerException when code has no entry, because null cannot unbox to int.
        return emoticonsChar.get(code);
    }

    public static Spannable getEmojiText(Context context, String text) {
        Spannable spannable = spannableFactory.newSpannable(text);

        // Resets the map, so single-code-point patterns left from an earlier text are dropped.
        initA();
        for(int i=0;i<text.length();i++){
            if(emoticonsChar.containsKey(String.format("%C",Character.codePointAt(text,i)))){
                a.put(Pattern.compile(Pattern.quote(String.format("%C", Character.codePointAt(text, i)))),
                        emoticonsChar.get(String.format("%C", Character.codePointAt(text, i))));
            }
        }
        addSmiles(context, spannable);
        return spannable;
    }

    /**
     * Returns true only if at least one span was set.
     */
    public static boolean addSmiles(Context context, Spannable spannable) {
        boolean hasChanges = false;

        for (Map.Entry<Pattern, Integer> entry : a.entrySet()) {
            Matcher matcher = entry.getKey().matcher(spannable);
            while (matcher.find()) {
                boolean set = true;
                // Image spans lying wholly inside the match are replaced. A span reaching past the
                // match blocks it. Whichever map order runs first, a flag or keycap pair ends up
                // as one span over both code points, not as a span over one of them.
                for (ImageSpan span : spannable.getSpans(matcher.start(), matcher.end(),
                        ImageSpan.class))
                    if (spannable.getSpanStart(span) >= matcher.start()
                            && spannable.getSpanEnd(span) <= matcher.end())
                        spannable.removeSpan(span);
                    else {
                        set = false;
                        break;
                    }
                if (set) {
                    hasChanges = true;
                    spannable.setSpan(new ImageSpan(context, entry.getValue()),
                            matcher.start(), matcher.end(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        return hasChanges;
    }
}
