/*
 * Value holder for one media entry: a media id, a position and a duration, all set once in the
 * constructor and exposed only through getters.
 */
package app.model;

    public class Item {
        private int duration;
        private String mediaId;
        private int position;
        public Item(String mediaId, int position, int duration) {
            this.mediaId = mediaId;
            this.position = position;
            this.duration = duration;
        }

        public int getDuration() {
            return duration;
        }

        public String getMediaId() {
            return mediaId;
        }

        public int getPosition() {
            return position;
        }
    }
