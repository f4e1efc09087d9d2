package org.dorraren.mamafan.utils;

/**
 * 歌词读取（MuseActivity 仅持有该字段）
 */
public class LrcRead {
}
