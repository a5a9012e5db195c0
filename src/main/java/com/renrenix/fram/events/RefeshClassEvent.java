package com.renrenix.fram.events;

/**
 * 刷新分类数据
 */
public class RefeshClassEvent implements Event{
}
