/*
 * Stand-in for the Tencent AV SDK (com.tencent.avsdk), which no registry serves: a plain
 * in-process model of the SDK's live-room steps, holding only the members the app calls.
 * LiveVideoInfo: the description of a live room; the app only passes it around.
 */
package com.tencent.avsdk;

public class LiveVideoInfo {
}
