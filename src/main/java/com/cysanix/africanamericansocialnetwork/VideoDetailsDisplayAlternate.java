package com.cysanix.africanamericansocialnetwork;

/**
 * The player screen again, under a second name: VideoDetailsDisplay opens it for the next video of
 * its queue (extras "iiurl" and "videoid_tokens"), so that the next video gets a new screen of its own.
 */
public class VideoDetailsDisplayAlternate extends VideoDetailsDisplay {
}
