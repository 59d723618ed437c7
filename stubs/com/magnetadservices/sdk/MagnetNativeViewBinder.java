// Stand-in for the Magnet ad network SDK (not rebuilt here): the ids of the app's native ad
// template; the title id is required and the only one kept, the others are taken and dropped.
package com.magnetadservices.sdk;

public class MagnetNativeViewBinder {
    final int titleId;

    MagnetNativeViewBinder(Builder builder) {
        titleId = builder.titleId;
    }

    public static class Builder {
        private int titleId;

        public Builder adIndicativeId(int id) {
            return this;
        }

        public Builder iconImageId(int id) {
            return this;
        }

        public Builder titleId(int id) {
            titleId = id;
            return this;
        }

        public Builder descriptionId(int id) {
            return this;
        }

        public Builder callToActionId(int id) {
            return this;
        }

        public MagnetNativeViewBinder build() throws BadImplementationException {
            if (titleId == 0) {
                throw new BadImplementationException("The title view id is not set");
            }
            return new MagnetNativeViewBinder(this);
        }
    }
}
