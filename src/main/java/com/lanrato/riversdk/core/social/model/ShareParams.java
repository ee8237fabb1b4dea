package com.lanrato.riversdk.core.social.model;

/**
 * What to share: the link to post.
 */
public class ShareParams {

    public String link;
}
