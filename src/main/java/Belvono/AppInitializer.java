/*
 * Runs once to build the app's shared text renderer, puzzle board and menu canvas, set the
 * renderer's line-step mode and glyph cell size and the menu's item count and image folder, then
 * clear app.started.
 */
package Belvono;

final class AppInitializer implements Runnable {
    private final Helal app;

    AppInitializer(Helal app) {
        this.app = app;
    }

    public final void run() {
        app.glyphs = new PageRenderer();
        app.glyphs.navMode = 1;
        app.glyphs.glyphHeight = 27;
        app.glyphs.glyphWidth = 14;
        app.renderer = new PuzzleBoard(app.midlet);
        app.menu = new ImageGridCanvas(app.midlet);
        app.menu.itemCount = 8;
        app.menu.imagePath = "/image/";
        app.started = false;
    }
}
