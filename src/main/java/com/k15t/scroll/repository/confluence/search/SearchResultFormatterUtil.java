/*
 * Static text helpers for result formatting: word-boundary cutting of plain text, HTML limiting
 * via HtmlAbbreviator, and whitespace collapsing.
 */
package com.k15t.scroll.repository.confluence.search;

class SearchResultFormatterUtil {
   static String abbreviatePlainText(String input, int maxLength) {
      // cut at the last whitespace at or before maxLength
      if ((maxLength > -1) && (maxLength < input.length())) {
         // Scans back from maxLength. For example, "a bc d" with 3 becomes "a". Without
         // whitespace, the text stays uncut.
         for (int i = maxLength; i >= 0; i--) {
            if (Character.isWhitespace(input.charAt(i))) {
               input = input.substring(0, i);
               break;
            }
         }
      }

      return input;
   }

   static String abbreviateHtml(String input, int maxLength) {
      return maxLength > -1 ? HtmlAbbreviator.abbreviate(input, maxLength) : input;
   }

   static String clean(String text) {
      text = text.replace("\u00a0", " ");
      text = text.replaceAll("\\s+", " ");
      return text;
   }
}
