/*
 * Carries two integers, ReAudio and ReVideo, in a mutable bean with a no-argument constructor, a
 * two-value constructor, getters and setters.
 */
package com.pelbeto.entity;

public class EvenBusentity {
	int ReAudio, ReVideo;

	public EvenBusentity() {
	}

	public EvenBusentity(int reAudio, int reVideo) {
		ReAudio = reAudio;
		ReVideo = reVideo;
	}

	public int getReAudio() {
		return ReAudio;
	}

	public void setReAudio(int reAudio) {
		ReAudio = reAudio;
	}

	public int getReVideo() {
		return ReVideo;
	}

	public void setReVideo(int reVideo) {
		ReVideo = reVideo;
	}

}
