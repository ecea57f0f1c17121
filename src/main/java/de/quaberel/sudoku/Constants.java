package de.quaberel.sudoku;

/**
 * Shared constants for drawing and animation timing.
 */
public interface Constants {
    // Dimensions of the tiles
    static final int TILE_HEIGHT = 10;
    static final int TILE_WIDTH = 10;
    
    // Indexes for tile frames
    static final int TILE_FREE1 = 0;
    static final int TILE_SET1 = 1;
    static final int TILE_FREE2 = 2;
    static final int TILE_SET2 = 3;
    static final int TILE_NOBOARD = 4;
    
    // Indexes of image
    static final int IMG_TILES = 0;
    static final int IMG_NUMBERS = 1;
    static final int IMG_CURSOR = 2;
    
    static final int TILES_SPEED = 5;	   // Number animation frames per second
    static final int CURSOR_SPEED = 10;     // Number animation frames per second
    /**
     * At 100 ms per frame the timer ticks ten times per second.
     */
    static final int ANIM_PERIOD = 100;	   // Millisecond delay between 2 frames
    static final int DEMO_ANIM_PERIOD = 1000;
    
}
