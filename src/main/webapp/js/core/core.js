/* The web tier's core script that the masked input (HtmlInputMask) names before its plugin: the
   component helpers it would hold are in /js/min/netview.js; nothing more is needed here. */
