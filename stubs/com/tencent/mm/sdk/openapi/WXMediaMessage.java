/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi): the shared message.
 */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
	public IMediaObject mediaObject;
	public String description;

	public interface IMediaObject {
	}
}
