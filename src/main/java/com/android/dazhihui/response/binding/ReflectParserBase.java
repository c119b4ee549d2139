/*
 * Fixes ResponseParser to a TradeResult source and a ParsedResponse result for reflection parsers.
 */
package com.android.dazhihui.response.binding;

import com.android.dazhihui.response.ResponseParser;
import com.android.dazhihui.ui.delegate.model.TradeResult;

public abstract class ReflectParserBase<R extends ParsedResponse> implements ResponseParser<TradeResult, R> {
}
