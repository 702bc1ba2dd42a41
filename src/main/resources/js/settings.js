/* The wiki's settings for the browser: the host appends SimpleWiki.settings (SettingsWebResourceTransformer). */
var SimpleWiki = window.SimpleWiki || {};
