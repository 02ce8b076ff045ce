/*
 * Carries one int event type over the event bus; the types are listed below.
 */
package com.common;

// 1: 开始压缩; 11: 压缩完成，重新加载列表; 12: 按时间排序; 13: 按大小排序
public class CompressEvent {

    private final int type;

    public CompressEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
