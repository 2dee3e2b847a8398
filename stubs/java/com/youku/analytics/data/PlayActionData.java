// Stand-in for the maker's analytics SDK class: one player action event.
package com.youku.analytics.data;

public class PlayActionData {

    public enum PlayGesture {
        CLICK, SLIDE_UP, SLIDE_DOWN, SLIDE_LEFT, SLIDE_RIGHT
    }

    public static class Builder {

        private String vid;
        private String videoTime;
        private String currentFormat;
        private String screenState;
        private String event;
        private PlayGesture playGestures;

        public Builder(String vid) {
            this.vid = vid;
        }

        public Builder setVid(String vid) {
            this.vid = vid;
            return this;
        }

        public Builder setVideoTime(String videoTime) {
            this.videoTime = videoTime;
            return this;
        }

        public Builder setCurrentFormat(String currentFormat) {
            this.currentFormat = currentFormat;
            return this;
        }

        public Builder setScreenState(String screenState) {
            this.screenState = screenState;
            return this;
        }

        public Builder setEvent(String event) {
            this.event = event;
            return this;
        }

        public Builder setPlayGestures(PlayGesture playGestures) {
            this.playGestures = playGestures;
            return this;
        }
    }
}
