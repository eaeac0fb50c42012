/*
 * Empty Gson target for a reply's meta object, so its contents are dropped.
 */
package com.dallefen.splitter.activities.placespicker.e;

public final class ResponseMeta {}
