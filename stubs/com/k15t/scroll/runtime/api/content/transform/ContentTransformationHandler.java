// Stand-in for the content runtime API: no behaviour, only the types the plugin uses.
package com.k15t.scroll.runtime.api.content.transform;

import com.k15t.scroll.runtime.api.content.repository.Attachment;
import com.k15t.scroll.runtime.api.content.repository.Content;

public interface ContentTransformationHandler {

    String getLink(Content content);

    String getLink(Attachment attachment);
}
