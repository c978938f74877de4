package com.bradador.video.player;

import com.bradador.video.utils.SDUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Subtitle cues of one SRT file. findSrt gives the cue text (lines joined by &lt;br/&gt;) shown at a
 * play position.
 */
public class SrtObject {

	/** 00:00:01,000 --> 00:00:04,000 */
	private static final Pattern TIME = Pattern.compile(
			"(\\d+):(\\d+):(\\d+)[,.](\\d+)\\s*-->\\s*(\\d+):(\\d+):(\\d+)[,.](\\d+)");

	private boolean trackReady;
	private List<long[]> times = new ArrayList<long[]>();
	private List<String> texts = new ArrayList<String>();

	public boolean isTrackReady() {
		return trackReady;
	}

	public void setTrackReady(boolean trackReady) {
		this.trackReady = trackReady;
	}

	/** ms 时刻的字幕，没有时返回空串 */
	public String findSrt(long ms) {
		for (int i = 0; i < times.size(); i++) {
			long[] t = times.get(i);
			if (ms >= t[0] && ms <= t[1]) {
				return texts.get(i);
			}
		}
		return "";
	}

	/** 解析 SD 卡 dir 目录下的字幕文件 fileName，成功后字幕就绪 */
	public void analyseSrtFile(String dir, String fileName) {
		trackReady = false;
		times.clear();
		texts.clear();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(SDUtils.getSDFile(dir, fileName)), "UTF-8"));
			String line;
			long[] time = null;
			StringBuilder text = new StringBuilder();
			while ((line = reader.readLine()) != null) {
				line = line.replace("\uFEFF", "").trim();
				Matcher m = TIME.matcher(line);
				if (m.find()) {
					time = new long[] { toMs(m, 1), toMs(m, 5) };
					text.setLength(0);
				} else if (line.length() == 0) {
					// 空行结束一条字幕
					addCue(time, text);
					time = null;
				} else if (time != null) {
					if (text.length() > 0) {
						text.append("<br/>");
					}
					text.append(line);
				}
			}
			addCue(time, text);
			trackReady = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private void addCue(long[] time, StringBuilder text) {
		if (time != null && text.length() > 0) {
			times.add(time);
			texts.add(text.toString());
		}
	}

	private static long toMs(Matcher m, int start) {
		return ((Long.parseLong(m.group(start)) * 60 + Long.parseLong(m.group(start + 1))) * 60
				+ Long.parseLong(m.group(start + 2))) * 1000 + Long.parseLong(m.group(start + 3));
	}
}
