/*
 * Shared game enums: block colours with their libGDX colours, line actions, orientations, board
 * sizes with an index, game states, and game events with integer codes.
 */
package com.brirelin.movetheline;

import base.BaseTypes;

import com.badlogic.gdx.graphics.Color;

public interface GameTypes extends BaseTypes {

    /**
     * Each constant carries a fixed libGDX Color, built with every channel written as a value over
     * 255.
     */
    enum BlockColor {
        RED(new Color(256f / 255, 50f / 255, 52f / 255, 1f)),
        BLUE(new Color(50f / 255, 184f / 255, 234f / 255, 1f)),
        GREEN(new Color(149f / 255, 209f / 255, 3f / 255, 1f)),
        VIOLET(new Color(174f / 255, 99f / 255, 201f / 255, 1f)),
        YELLOW(new Color(256f / 255, 205f / 255, 44f / 255, 1f)),
        GRAY(new Color(83f / 255, 91f / 255, 85f / 255, 1f));

        private Color color;
        BlockColor(Color color) {
            this.color = color;
        }

        public Color getColor() {
            return color;
        }
    };

    enum LineAction {
        INIT,
        INPUT,
        REVERT,
        REMOVE,
        APPEAR
    };

    enum Orientation {
        VERTICAL, HORIZONTAL
    }

    enum BoardSize {
        /**
         * index gives each size a position from 0 to 2, in the same order as the constants are
         * declared.
         */
        SIZE_5x5(0), SIZE_6x6(1), SIZE_7x7(2);
        int index;
        BoardSize(int index) {
            this.index = index;
        }
    }

    enum GameState {
        PLAY,
        PAUSE,
        END_LEVEL
    }

    /**
     * The codes are the integer payloads passed to GameScreen.accept and mapped back through
     * fromCode, so changing a number changes which event fires.
     */
    enum GameEvent {

        CLICK_BUTTON(1),
        MERGE(2),
        REVERT(3),
        LEVELUP(4),
        END_GAME(5),
        LOW_TIME(6);

        int code;
        GameEvent(int code) {
            this.code = code;
        }

        /**
         * Does a linear scan over the constants. A null code, or a code that matches no constant,
         * returns null rather than throwing. For example, 4 gives LEVELUP and 9 gives null.
         */
        public static GameEvent fromCode(Integer code) {
            if (code == null) return null;
            for(GameEvent e: values()) {
                // Here code is unboxed to an int for the comparison; the null check above keeps
                // this from throwing.
                if (e.getCode() == code) {
                    return e;
                }
            }
            return null;
        }

        public int getCode() {
            return code;
        }
    }

}
