// Stand-in for the content runtime API: no behaviour, only the types the plugin uses.
package com.k15t.scroll.runtime.api.content.repository;

public interface ReferenceResolver {

    Content getContentForLink(String link);

    Attachment getAttachmentForLink(String link);
}
