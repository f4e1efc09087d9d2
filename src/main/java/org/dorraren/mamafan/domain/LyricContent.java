package org.dorraren.mamafan.domain;

/** 一行歌词 */
public class LyricContent {
}
