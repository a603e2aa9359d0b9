package com.k15t.scroll.repository.confluence.search;

public class HtmlAbbreviator {

   /**
    * Limits the visible text to maxLength characters while keeping all tags; an entity counts as one character.
    */
   public static String abbreviate(String input, int maxLength) {
      // Tags are copied even past the limit, so markup stays balanced; only text and entities
      // count toward maxLength. For example, "a&amp;b<b>cd</b>" with maxLength 2 gives
      // "a&amp;<b></b>".
      final int IN_TEXT = 0, IN_TAG = 1, IN_ENTITY = 2;
      StringBuilder buffer = new StringBuilder();
      int charCount = 0;
      int len = input.length();
      int state = IN_TEXT;
      int segmentStart = -1;
      for (int i = 0; i < len; i++) {
         char c = input.charAt(i);
         if (state == IN_TEXT) {
            if (c == '<') {
               state = IN_TAG;
               segmentStart = i;
            } else if (c == '&') {
               state = IN_ENTITY;
               segmentStart = i;
            } else {
               if (charCount < maxLength) {
                  buffer.append(c);
               }
               charCount++;
            }
         } else if (state == IN_TAG && c == '>') {
            state = IN_TEXT;
            buffer.append(input.substring(segmentStart, i + 1));
         } else if (state == IN_ENTITY && c == ';') {
            state = IN_TEXT;
            if (charCount < maxLength) {
               buffer.append(input.substring(segmentStart, i + 1));
            }
            charCount++;
         }
      }
      return buffer.toString();
   }

}
