/*
 * Turns space-separated hex byte text into display strings. hexToEnglish maps each byte to the
 * char with that code. hexToArabic maps listed byte codes to fixed Unicode characters through a
 * chain of comparisons, and uses the same byte-to-char mapping for everything else. hexToArabic
 * fills a char array with one slot per token, then hands it to charArrayToRTLString. That method
 * prefixes each char with a right-to-left mark and reverses the whole string. toASCII is the
 * shared fallback, and it returns its input unchanged if parsing fails.
 */
package net.galnevex.ecr.utils;

public class ArabicMappingClass {
    public ArabicMappingClass() {}

    public String charArrayToRTLString(char[] eArray) {
        if (eArray.length == 0) {
            return "[]";
        }
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < eArray.length; i++) {
            char c = eArray[i];
            sb.append('\u200f').append(c); //char at index array
        }
        StringBuilder rtlString = new StringBuilder(sb.substring(0, sb.length()));
        return rtlString.reverse().toString();
    }

    public String hexToArabic(String hex) {
        String characterAfter = "";
        String prevAfter = "";
        String[] strArray = hex.split(" ");
        char[] eArray = new char[strArray.length];

        // Tokens are tested against the branches in order, and the first match wins. When adding a
        // mapping, note that a code already tested in an earlier branch keeps its earlier result.
        for (int i = 0; i < strArray.length; i++) {
            strArray[i] = strArray[i].trim();
            // A listed code appends its character to characterAfter, which is copied into the
            // array at the end of this iteration.
            if (strArray[i].equals("80")) {
                characterAfter += "\u0660";
            } else if (strArray[i].equals("81")) {
                characterAfter += "\u0661";
            } else if (strArray[i].equals("82")) {
                characterAfter += "\u06f2";
            } else if (strArray[i].equals("83")) {
                characterAfter += "\u0663";
            } else if (strArray[i].equals("84")) {
                characterAfter += "\u0664";
            } else if (strArray[i].equals("85")) {
                characterAfter += "\u06f5";
            } else if (strArray[i].equals("86")) {
                characterAfter += "\u0666";
            } else if (strArray[i].equals("87")) {
                characterAfter += "\u06f7";
            } else if (strArray[i].equals("88")) {
                characterAfter += "\u06f8";
            } else if (strArray[i].equals("89")) {
                characterAfter += "\u06f9";
            } else if (strArray[i].equals("DF")) {
                characterAfter += "\ufee9";
            } else if (strArray[i].equals("BE")) {
                characterAfter += "\ufe80";
            } else if (strArray[i].equals("BF") || strArray[i].equals("8C")) {
                characterAfter += "\ufe81";
            } else if (strArray[i].equals("C0") || strArray[i].equals("8B")) {
                characterAfter += "\ufe83";
            } else if (strArray[i].equals("C1")) {
                characterAfter += "\ufe86";
            } else if (strArray[i].equals("C2") || strArray[i].equals("8D")) {
                characterAfter += "\ufe87";
            } else if (strArray[i].equals("B3")) {
                characterAfter += "\ufe8b";
            } else if (strArray[i].equals("B9")) {
                characterAfter += "\ufe89";
            } else if (strArray[i].equals("C4")) {
                characterAfter += "\u0627";
            } else if (strArray[i].equals("9F")) {
                characterAfter += "\ufe8e";
            } else if (strArray[i].equals("C5")) {
                characterAfter += "\ufe8f";
            } else if (strArray[i].equals("8E")) {
                characterAfter += "\ufe91";
            } else if (strArray[i].equals("6E") || strArray[i].equals("B0")) {
                characterAfter += "\ufe94";
            } else if (strArray[i].equals("8F")) {
                characterAfter += "\ufe97";
            } else if (strArray[i].equals("C7")) {
                characterAfter += "\ufe95";
            } else if (strArray[i].equals("90") || strArray[i].equals("C7")) {
                characterAfter += "\ufe95";
            } else if (strArray[i].equals("91")) {
                characterAfter += "\ufe9f";
            } else if (strArray[i].equals("92") || strArray[i].equals("C9")) {
                characterAfter += "\ufe9d";
            } else if (strArray[i].equals("93")) {
                characterAfter += "\ufea3";
            } else if (strArray[i].equals("94") || strArray[i].equals("CA")) {
                characterAfter += "\ufea1";
            } else if (strArray[i].equals("95")) {
                characterAfter += "\ufea7";
            } else if (strArray[i].equals("96")) {
                characterAfter += "\ufea5";
            } else if (strArray[i].equals("CC")) {
                characterAfter += "\ufea9";
            } else if (strArray[i].equals("CD")) {
                characterAfter += "\ufeab";
            } else if (strArray[i].equals("CE")) {
                characterAfter += "\ufead";
            } else if (strArray[i].equals("CF")) {
                characterAfter += "\ufeaf";
            } else if (strArray[i].equals("97")) {
                characterAfter += "\ufeb3";
            } else if (strArray[i].equals("D0")) {
                characterAfter += "\ufeb1";
            } else if (strArray[i].equals("98")) {
                characterAfter += "\ufeb8";
            } else if (strArray[i].equals("D1")) {
                characterAfter += "\ufeb5";
            } else if (strArray[i].equals("99")) {
                characterAfter += "\ufebb";
            } else if (strArray[i].equals("D2")) {
                characterAfter += "\ufeb9";
            } else if (strArray[i].equals("8A")) {
                characterAfter += "\ufebf";
            } else if (strArray[i].equals("D3")) {
                characterAfter += "\ufebd";
            } else if (strArray[i].equals("D4")) {
                characterAfter += "\ufec1";
            } else if (strArray[i].equals("D5")) {
                characterAfter += "\ufec5";
            } else if (strArray[i].equals("9A")) {
                characterAfter += "\ufecb";
            } else if (strArray[i].equals("9B")) {
                characterAfter += "\ufecc";
            } else if (strArray[i].equals("9C")) {
                characterAfter += "\ufeca";
            } else if (strArray[i].equals("D6")) {
                characterAfter += "\ufec9";
            } else if (strArray[i].equals("9D")) {
                characterAfter += "\ufecf";
            } else if (strArray[i].equals("9E")) {
                characterAfter += "\ufed0";
            } else if (strArray[i].equals("A0")) {
                characterAfter += "\ufece";
            } else if (strArray[i].equals("D7")) {
                characterAfter += "\ufecd";
            } else if (strArray[i].equals("2D")) {
                characterAfter += "\u06f0";
            } else if (strArray[i].equals("A1") || strArray[i].equals("A2")) {
                characterAfter += "\ufed3";
            } else if (strArray[i].equals("D9")) {
                characterAfter += "\ufed1";
            } else if (strArray[i].equals("A5")) {
                characterAfter += "\ufed7";
            } else if (strArray[i].equals("A4") || strArray[i].equals("DA")) {
                characterAfter += "\ufed5";
            } else if (strArray[i].equals("A6")) {
                characterAfter += "\ufb90";
            } else if (strArray[i].equals("DB")) {
                characterAfter += "\ufed9";
            } else if (strArray[i].equals("A7")) {
                characterAfter += "\ufedf";
            } else if (strArray[i].equals("DC")) {
                characterAfter += "\ufedd";
            } else if (strArray[i].equals("A8")) {
                characterAfter += "\ufee3";
            } else if (strArray[i].equals("DD")) {
                characterAfter += "\ufee1";
            } else if (strArray[i].equals("A9")) {
                characterAfter += "\ufee7";
            } else if (strArray[i].equals("DE")) {
                characterAfter += "\ufee5";
            } else if (strArray[i].equals("AA") || strArray[i].equals("AC")) {
                characterAfter += "\ufeea";
            } else if (strArray[i].equals("AB")) {
                characterAfter += "\ufeec";
            } else if (strArray[i].equals("E0")) {
                characterAfter += "\ufeed";
            } else if (strArray[i].equals("E5") || strArray[i].equals("E1") || strArray[i].equals("B1")) {
                characterAfter += "\ufeef";
            } else if (strArray[i].equals("E6")) {
                characterAfter += "\ufef3";
            } else if (strArray[i].equals("AD")) {
                characterAfter += "\ufef2";
            } else if (strArray[i].equals("C7") || strArray[i].equals("B4") || strArray[i].equals("B5")) {
                characterAfter += "\ufefb";
            } else if (strArray[i].equals("C3") || strArray[i].equals("B6") || strArray[i].equals("B7")) {
                characterAfter += "\ufef7";
            } else if (strArray[i].equals("C2") || strArray[i].equals("B8") || strArray[i].equals("BB")) {
                characterAfter += "\ufef5";
            } else if (strArray[i].equals("C5") || strArray[i].equals("E3") || strArray[i].equals("E4")) {
                characterAfter += "\ufef9 ";
            } else if (strArray[i].equals("E2")) {
                characterAfter += "\ufef1";
            } else if (strArray[i].equals("2E")) {
                characterAfter += ".";
            } else if (strArray[i].equals("C6")) {
                characterAfter += "\ufe93";
            } else if (strArray[i].equals("28")) {
                // The two parentheses are swapped because the whole string is reversed later. For
                // example, "28 41 29" fills ')', 'A', '(' and reverses to "(A)", ignoring the
                // marks.
                prevAfter = toASCII("29") + prevAfter;
            } else if (strArray[i].equals("29")) {
                prevAfter = toASCII("28") + prevAfter;
            } else {
                // Any other token goes through toASCII, so "41" gives 'A'. A token that is not
                // valid hex, such as "ZZ", comes back unchanged, and only its first char, 'Z', is
                // kept below.
                prevAfter = toASCII(strArray[i]) + prevAfter;
            }

            // At most one of the two holders is non-empty for each token. Only its first char is
            // stored, and both are reset so nothing carries into the next token.
            if (!characterAfter.equals("")) {
                eArray[i] = characterAfter.charAt(0);
                characterAfter = "";
            }

            if (!prevAfter.equals("")) {
                eArray[i] = prevAfter.charAt(0);
                prevAfter = "";
            }
        }

        return charArrayToRTLString(eArray);
    }

    /**
     * Works left to right with no reversal and no marks: "48 69" gives "Hi". A token that fails to
     * parse is copied through as text by toASCII, and an empty token from a double space adds
     * nothing.
     */
    public String hexToEnglish(String hex) {
        String[] strArray = hex.split(" ");
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < strArray.length; i++) {
            strArray[i] = strArray[i].trim();
            sb.append(toASCII(strArray[i]));
        }

        return sb.toString();
    }

    /**
     * Strips spaces, then reads two hex digits at a time as one char code, so "4869" gives "Hi"
     * and codes 80 to FF become U+0080 to U+00FF. Null or empty input gives "". On any parse
     * error, including an odd digit count, the whole space-stripped input is returned instead of a
     * partial result.
     */
    public String toASCII(String hex) {
        try {
            String result = "";

            if ((hex == null) || (hex.equals(""))) {
                return "";
            }
            hex = hex.replace(" ", "");
            for (int i = 0; i < hex.length(); i += 2) {
                String str = hex.substring(i, i + 2);
                result = result + (char) Integer.parseInt(str, 16);
            }
            return result;
        } catch (Exception e) { }
        return hex;
    }
}
