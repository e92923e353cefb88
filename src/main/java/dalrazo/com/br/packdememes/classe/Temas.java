/*
 * Picks one of 67 numbered color themes and turns it into a two-color gradient drawn from left to
 * right. getRando yields a theme number in the same 1..67 range that the two lookup tables cover.
 * getGradiente passes that number to getLighterColor and getDarkerColor, parses both hex strings
 * with Color.parseColor, and builds a GradientDrawable from them. The two lookups are parallel
 * switches keyed by the same number, so a theme is the pair of strings found under one case label
 * in each. Every method is static and shares no state, so the methods can be called in any order.
 */
package dalrazo.com.br.packdememes.classe;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import java.util.Random;

/**
 * Holds only static methods and no fields, so callers use it without creating an instance.
 */
public class Temas {
    /**
     * Returns a theme number in 1..67. nextInt(67) gives 0..66 and the +1 shifts that range, so 0
     * becomes 1 and 66 becomes 67, matching the first and last case labels of both color tables.
     * If a theme is added to the tables, this bound has to grow with them or the new case is never
     * drawn.
     */
    public static int getRando() {
        // A fresh Random is built on every call with the default constructor, so calls do not
        // share a generator and each is an independent draw.
        Random random = new Random();
        return random.nextInt(67) + 1;
    }

    /**
     * Builds a new drawable on each call, so two views given the same theme number do not share
     * one drawable object. Any int is accepted, because numbers outside 1..67 fall through to both
     * tables' default branches. For example, cor 8 puts "#F9D423" at the left edge and "#FF4E50"
     * at the right.
     */
    public static Drawable getGradiente(int cor) {
        GradientDrawable drawable = new GradientDrawable();
        // The lighter string goes first in the array, so with the LEFT_RIGHT orientation set below
        // it fills the left edge and the darker string fills the right. Each lookup returns a
        // "#RRGGBB" string from its table, which is a form parseColor accepts whether the hex
        // digits are upper or lower case.
        drawable.setColors(new int[]{Color.parseColor(getLighterColor(cor)), Color.parseColor(getDarkerColor(cor))});
        // A linear gradient along LEFT_RIGHT changes color across the width only, so each vertical
        // column is one solid color.
        drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        drawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);

        return drawable;
    }

    /**
     * Gives the second, right-hand stop of the gradient for theme number cor. The switch maps each
     * of 1..67 to one hex string. Its labels must stay in step with getLighterColor, because a
     * theme is the pair of strings under the same label in both methods.
     */
    public static String getDarkerColor(int cor) {
        String colorString;

        switch (cor) {
            case 1:
                colorString = "#5580EB";
                break;
            case 2:
                colorString = "#F54EA2";
                break;
            case 3:
                colorString = "#4776E6";
                break;
            case 4:
                colorString = "#D31027";
                break;
            case 5:
                colorString = "#F95C81";
                break;
            case 6:
                colorString = "#ee0979";
                break;
            case 7:
                colorString = "#fc00ff";
                break;
            case 8:
                colorString = "#FF4E50";
                break;
            case 9:
                colorString = "#B993D6";
                break;
            case 10:
                colorString = "#3a7bd5";
                break;
            case 11:
                colorString = "#DE6262";
                break;
            case 12:
                colorString = "#182848";
                break;
            case 13:
                colorString = "#5f2c82";
                break;
            case 14:
                colorString = "#514A9D";
                break;
            case 15:
                colorString = "#5C258D";
                break;
            case 16:
                colorString = "#085078";
                break;
            case 17:
                colorString = "#8E54E9";
                break;
            case 18:
                colorString = "#FF8008";
                break;
            case 19:
                colorString = "#DD5E89";
                break;
            case 20:
                colorString = "#4CB8C4";
                break;
            case 21:
                colorString = "#FF512F";
                break;
            case 22:
                colorString = "#1A2980";
                break;
            case 23:
                colorString = "#DD2476";
                break;
            case 24:
                colorString = "#F09819";
                break;
            case 25:
                colorString = "#00CDAC";
                break;
            case 26:
                colorString = "#b31217";
                break;
            case 27:
                colorString = "#314755";
                break;
            case 28:
                colorString = "#e65c00";
                break;
            case 29:
                colorString = "#2193b0";
                break;
            case 30:
                colorString = "#753a88";
                break;
            case 31:
                colorString = "#0396FF";
                break;
            case 32:
                colorString = "#EA5455";
                break;
            case 33:
                colorString = "#7367F0";
                break;
            case 34:
                colorString = "#9F44D3";
                break;
            case 35:
                colorString = "#623AA2";
                break;
            case 36:
                colorString = "#F55555";
                break;
            case 37:
                colorString = "#8C1BAB";
                break;
            case 38:
                colorString = "#9708CC";
                break;
            case 39:
                colorString = "#56ab2f";
                break;
            case 40:
                colorString = "#DE4313";
                break;
            case 41:
                colorString = "#D939CD";
                break;
            case 42:
                colorString = "#123597";
                break;
            case 43:
                colorString = "#C346C2";
                break;
            case 44:
                colorString = "#5961F9";
                break;
            case 45:
                colorString = "#FD6E6A";
                break;
            case 46:
                colorString = "#000DFF";
                break;
            case 47:
                colorString = "#513162";
                break;
            case 48:
                colorString = "#B3315F";
                break;
            case 49:
                colorString = "#BB4E75";
                break;
            case 50:
                colorString = "#3B2667";
                break;
            case 51:
                colorString = "#3C8CE7";
                break;
            case 52:
                colorString = "#C32BAC";
                break;
            case 53:
                colorString = "#E95A7D";
                break;
            // Same string as case 2, and getLighterColor also repeats its case 2 string here, so
            // themes 2 and 54 draw identical gradients.
            case 54:
                colorString = "#F54EA2";
                break;
            case 55:
                colorString = "#6078EA";
                break;
            case 56:
                colorString = "#622774";
                break;
            case 57:
                colorString = "#3BB2B8";
                break;
            case 58:
                colorString = "#184E68";
                break;
            case 59:
                colorString = "#5B247A";
                break;
            case 60:
                colorString = "#9E80F3";
                break;
            // Same string as case 5, and getLighterColor also repeats its case 5 string, so themes
            // 5 and 61 draw identical gradients.
            case 61:
                colorString = "#F95C81";
                break;
            case 62:
                colorString = "#F387BC";
                break;
            case 63:
                colorString = "#5F6BE4";
                break;

            case 64:
                colorString = "#F567DC";
                break;

            case 65:
                colorString = "#789AEC";
                break;

            case 66:
                colorString = "#B482D3";
                break;

            case 67:
                colorString = "#F25555";
                break;
            // Any number outside 1..67 (0, negatives, 68 and up) lands here and gets case 1's
            // string. getLighterColor's default also matches its own case 1, so an out-of-range
            // number draws theme 1 instead of failing.
            default:
                colorString = "#5580EB";
        }

        // colorString is assigned on every path, including the default, so the result is never
        // null.
        return colorString;
    }

    /**
     * Gives the first, left-hand stop of the gradient, keyed the same way as getDarkerColor. For
     * example, cor 10 returns "#00d2ff", which is paired with "#3a7bd5" from getDarkerColor.
     */
    public static String getLighterColor(int cor) {
        String colorString;

        switch (cor) {
            case 1:
                colorString = "#2AEEFF";
                break;
            case 2:
                colorString = "#FF7676";
                break;
            case 3:
                colorString = "#8E54E9";
                break;
            case 4:
                colorString = "#EA384D";
                break;
            case 5:
                colorString = "#F9BF66";
                break;
            case 6:
                colorString = "#ff6a00";
                break;
            case 7:
                colorString = "#00dbde";
                break;
            case 8:
                colorString = "#F9D423";
                break;
            case 9:
                colorString = "#8CA6DB";
                break;
            case 10:
                colorString = "#00d2ff";
                break;
            case 11:
                colorString = "#FFB88C";
                break;
            case 12:
                colorString = "#4b6cb7";
                break;
            case 13:
                colorString = "#49a09d";
                break;
            case 14:
                colorString = "#24C6DC";
                break;
            case 15:
                colorString = "#4389A2";
                break;
            case 16:
                colorString = "#85D8CE";
                break;
            case 17:
                colorString = "#4776E6";
                break;
            case 18:
                colorString = "#FFC837";
                break;
            case 19:
                colorString = "#F7BB97";
                break;
            case 20:
                colorString = "#3CD3AD";
                break;
            case 21:
                colorString = "#F09819";
                break;
            case 22:
                colorString = "#26D0CE";
                break;
            case 23:
                colorString = "#FF512F";
                break;
            case 24:
                colorString = "#EDDE5D";
                break;
            case 25:
                colorString = "#02AAB0";
                break;
            case 26:
                colorString = "#e52d27";
                break;
            case 27:
                colorString = "#26a0da";
                break;
            case 28:
                colorString = "#F9D423";
                break;
            case 29:
                colorString = "#6dd5ed";
                break;
            case 30:
                colorString = "#cc2b5e";
                break;
            case 31:
                colorString = "#ABDCFF";
                break;
            case 32:
                colorString = "#FEB692";
                break;
            case 33:
                colorString = "#CE9FFC";
                break;
            case 34:
                colorString = "#E2B0FF";
                break;
            case 35:
                colorString = "#F97794";
                break;
            case 36:
                colorString = "#FCCF31";
                break;
            case 37:
                colorString = "#F761A1";
                break;
            case 38:
                colorString = "#43CBFF";
                break;
            case 39:
                colorString = "#a8e063";
                break;
            case 40:
                colorString = "#FEC163";
                break;
            case 41:
                colorString = "#F6CEEC";
                break;
            case 42:
                colorString = "#97ABFF";
                break;
            case 43:
                colorString = "#F5CBFF";
                break;
            case 44:
                colorString = "#EE9AE5";
                break;
            case 45:
                colorString = "#FFC600";
                break;
            case 46:
                colorString = "#6B73FF";
                break;
            case 47:
                colorString = "#FF7AF5";
                break;
            case 48:
                colorString = "#FFAA85";
                break;
            case 49:
                colorString = "#FF9D6C";
                break;
            case 50:
                colorString = "#BC78EC";
                break;
            case 51:
                colorString = "#00EAFF";
                break;
            case 52:
                colorString = "#FF96F9";
                break;
            case 53:
                colorString = "#FDB9BE";
                break;
            case 54:
                colorString = "#FF7676";
                break;
            case 55:
                colorString = "#17EAD9";
                break;
            case 56:
                colorString = "#C53364";
                break;
            case 57:
                colorString = "#42E695";
                break;
            case 58:
                colorString = "#57CA85";
                break;
            case 59:
                colorString = "#1BCEDF";
                break;
            case 60:
                colorString = "#62A8FD";
                break;
            case 61:
                colorString = "#F9BF66";
                break;
            case 62:
                colorString = "#A26FED";
                break;
            case 63:
                colorString = "#73BDEB";
                break;

                case 64:
                colorString = "#FD9786";
                break;

                case 65:
                colorString = "#86CFEC";
                break;

                case 66:
                colorString = "#A2ACF1";
                break;

                case 67:
                colorString = "#FB72AE";
                break;

            // Matches case 1, as the default in getDarkerColor does, so out-of-range numbers still
            // get a consistent pair.
            default:
                colorString = "#2AEEFF";
        }
        return colorString;
    }
}
