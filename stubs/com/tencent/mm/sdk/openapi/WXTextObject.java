/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi): the text of a shared message.
 */
package com.tencent.mm.sdk.openapi;

public class WXTextObject implements WXMediaMessage.IMediaObject {
	public String text;
}
