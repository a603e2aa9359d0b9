package com.k15t.scroll.repository.confluence.search;

public class HtmlAbbreviator {

   /**
    * Limits the visible text to maxLength characters while keeping all tags; an entity counts as one character.
    */
   public static String abbreviate(String input, int maxLength) {
      // Tags are copied even past the limit, so markup stays balanced; only text and entities
      // count toward maxLength. For example, "a&amp;b<b>cd</b>" with maxLength 2 gives
      // "a&amp;<b></b>".
      final int LOOKING_FOR_INLINE_OPEN = 0, CONSUMING_INLINE_CONTENT = 1, CONSUMING_INLINE_END_CODE = 2;
      StringBuilder buffer = new StringBuilder();
      int charCount = 0;
      int len = input.length();
      int state = LOOKING_FOR_INLINE_OPEN;
      int segmentStart = -1;
      for (int i = 0; i < len; i++) {
         char c = input.charAt(i);
         if (state == LOOKING_FOR_INLINE_OPEN) {
            if (c == '<') {
               state = CONSUMING_INLINE_CONTENT;
               segmentStart = i;
            } else if (c == '&') {
               state = CONSUMING_INLINE_END_CODE;
               segmentStart = i;
            } else {
               if (charCount < maxLength) {
                  buffer.append(c);
               }
               charCount++;
            }
         } else if (state == CONSUMING_INLINE_CONTENT && c == '>') {
            state = LOOKING_FOR_INLINE_OPEN;
            buffer.append(input.substring(segmentStart, i + 1));
         } else if (state == CONSUMING_INLINE_END_CODE && c == ';') {
            state = LOOKING_FOR_INLINE_OPEN;
            if (charCount < maxLength) {
               buffer.append(input.substring(segmentStart, i + 1));
            }
            charCount++;
         }
      }
      return buffer.toString();
   }

}
