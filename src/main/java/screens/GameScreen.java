/*
 * Runs one round of a line-sliding match-three game. The player drags a row or column of a square
 * tile grid, the line wraps around, and the move is kept only if it forms a run of three or more
 * same-coloured tiles. Touch handlers build the candidate board. updateState runs once per frame
 * in the PLAY state and calls updatePhase, which steps the board through INIT, INPUT, REVERT,
 * REMOVE and APPEAR while render draws the current phase clipped to the board. Matches score
 * against a per-level goal and add time, and reaching the goal starts the next level. When the
 * frame-counted timer runs out, the score is stored and an end-of-round screen is shown.
 */
package screens;

import com.badlogic.gdx.graphics.Color;

import com.brirelin.movetheline.GameTypes;
import com.brirelin.movetheline.ScreenScale;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import com.badlogic.gdx.Gdx;

import dialog.Transition;
import dialog.UiScreen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.Set;

import log.Logger;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Align;

import model.Tile;
import model.TilePosition;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenAccessor;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;
import aurelienribon.tweenengine.TweenManager;

import ui.UiElement;
import ui.UiText;
import ui.UiLoader;

import util.CoordUtils;
import util.StateListener;
import util.StateMachine;

import com.badlogic.gdx.graphics.OrthographicCamera;

/**
 * Registers itself as the state machine's listener, so per-frame game logic arrives through
 * updateState. Only the PLAY state does any work there.
 */
public class GameScreen extends UiScreen<com.brirelin.movetheline.GameScreen> implements StateListener<GameTypes.GameState>{

    static Color BLACK = new Color(0,0,0, 1);
    static Color WHITE = new Color(1,1,1,1);

    /**
     * Holds the state captured by saveState just before a pause or help overlay is opened;
     * resumeSaved puts it back.
     */
    private GameTypes.GameState savedState;

    private Random random;

    /**
     * Both are in base (unscaled) units and are set in the constructor. spacing is the gap between
     * cells and also each outer margin.
     */
    private int tileSize,spacing;

    /**
     * Set by createBoard from boardSize. All three sizes give equal counts, so rows and cols are
     * always the same here.
     */
    private int cols,rows;
    private ShapeRenderer shapeRenderer;
    private StateMachine<GameTypes.GameState> stateMachine;

    private int boardX;
    private int boardY;


    /**
     * The grid area in y-up base coordinates. It is used as the scissor clip in render and to end
     * a drag that leaves the board.
     */
    private Rectangle boardBounds;
    /**
     * Time is counted in frames at 60 per second and goal in points; goalLeft counts down from
     * goal as matches score.
     */
    long timeLeft;
    long timeLimit;
    long goalLeft;
    long goal;

    /**
     * The whole second the low-time sound last played for. It starts at -1 so the first comparison
     * always differs.
     */
    int lastSecond = -1;

    int level,score;
    private UiElement levelBar;
    private UiElement timeBar;
    private UiText levelText;
    private UiText scoreText;

    /**
     * Indexed [row][col] with row 0 at the bottom, because y grows upward from boardY. Cells are
     * null between removeMatches and the refill in dropAndRefill.
     */
    private Tile[][] board;
    /**
     * Stays null until the finger has moved more than a quarter tile; after that it stays locked
     * for the rest of the drag.
     */
    GameTypes.Orientation moveDirection;

    /**
     * Both hold y-up board coordinates. dragCurrent is null until the first drag event arrives.
     */
    Vector3 dragStart = null;
    Vector3 dragCurrent = null;

    /**
     * The cell first touched; its row or column is the line that slides.
     */
    TilePosition dragCell = null;



    /**
     * Frames since the last setPhase. Every phase animation and timeout is measured against this
     * counter.
     */
    private long phaseFrames;


    private GameTypes.LineAction phase;

    /**
     * Length of the snap-back in units that getDragOffset and updatePhase multiply by 30 to get a
     * frame count.
     */
    private float revertDuration;

    private UiElement helpButton;
    private GameTypes.BoardSize boardSize;
    /**
     * An overlay to show on the next pause instead of PauseScreen. onResume clears it after use.
     */
    UiScreen nextScreen;
    private Timeline handTween;
    private MoveHint hintMove = null;

    private Vector2 handPos = new Vector2();
    private Vector2 handTarget = new Vector2();

    private List<MoveHint> possibleMoves = new ArrayList<>();
    /**
     * Scratch grid that computeHints rotates, so trial moves never touch board.
     */
    private Tile[][] boardCopy;

    /**
     * Reused deque for rotating one line of boardCopy.
     */
    private LinkedList<Tile> rowBuffer = new LinkedList<>();
    List<MoveHint> bestMoves = new ArrayList<>();
    /**
     * Frames left before the hand hint appears in INPUT. It is recomputed by resetHint from the
     * level.
     */
    private int hintDelay;
    /**
     * Frames until the help button's next spin while the score is still zero: 5 seconds at first,
     * then 6.
     */
    int starTimer = 5*60;
    /**
     * How many times the help button may still spin; clicking help sets it to zero.
     */
    int bonusLeft = 3;
    OrthographicCamera camera;

    /******************************* Tile matching**********************************************/
    private Set<TilePosition> findLineMatches(TilePosition look, Tile[][] values) {

        // The search only goes rightward along the row and upward along the column from look,
        // collecting consecutive tiles of look's colour. A direction is tried only when at least
        // two cells remain beyond look. Example: colours R R R G in cols 0 to 3 and look at col 0.
        // Cols 1 and 2 are added, col 3 breaks the run with two entries, so they are kept. Adding
        // look gives three positions.
        Set<TilePosition> rowMatch = new HashSet<>();

        if (look.getCol() + 2 < cols) {

            for (int i = look.getCol() + 1; i < cols; i++) {
                Tile c = values[look.getRow()][i];
                if (c != null && c.getColor() == look.getTile().getColor()) {
                    rowMatch.add(new TilePosition(c, look.getRow(), (i)));
                    continue;
                } else {
                    // Fewer than two same-coloured neighbours means no run of three, so they are
                    // discarded. A run that reaches the edge skips this check, but the guard above
                    // already ensures it holds at least two tiles.
                    if (rowMatch.size() < 2) {
                        rowMatch.clear();
                    }
                    break;
                }
            }

        }

        Set<TilePosition> colMatch = new HashSet<>();

        if (look.getRow() + 2 < rows) {

            for (int i = look.getRow() + 1; i < cols; i++) {
                Tile c = values[i][look.getCol()];
                if (c != null && c.getColor() == (look.getTile().getColor())) {
                    colMatch.add(new TilePosition(c, i, (look.getCol())));
                    continue;
                } else {
                    if (colMatch.size() < 2) {
                        colMatch.clear();
                    }
                    break;
                }
            }
        }

        Set<TilePosition> matchList = new HashSet<>();
        matchList.addAll(rowMatch);
        matchList.addAll(colMatch);

        // Each direction's set is either empty or holds at least two tiles, so fewer than two here
        // means both are empty. Callers test for null, not for an empty set.
        if (matchList.size() < 2) {
            return null;
        }

        // The starting cell is added only once a run has been found, so every non-null result has
        // at least three positions.
        matchList.add(look);

        return matchList;
    }

    /**
     * Calls findLineMatches from every cell. Each call looks only right and up, so starting from
     * every cell finds every horizontal and vertical run, including runs longer than three. A null
     * cell stops the scan of the rest of that row. The result is the union of all runs, or null
     * when nothing matched.
     */
    private Set<TilePosition> findAllMatches(Tile[][] values){

        Set<TilePosition> list = new HashSet<>();

        for(int row = 0;row<rows;row++){
            for(int col = 0;col<cols;col++){
                if(values[row][col] == null){
                    break;
                }
                TilePosition cell = new TilePosition(values[row][col],row,col);

                Set<TilePosition> match = findLineMatches(cell,values);

                if (match != null) {
                    list.addAll(match);
                }
            }
        }

        // Any non-empty result already has three or more entries, so this only turns an empty set
        // into null.
        if(list.size() < 2){
            return null;
        }

        return list;
    }

    private GameTypes.BlockColor randomTileType(){
        // The remainder of a negative nextInt is negative, so Math.abs brings it back into 0 to
        // n-1. Example with five colours: -7 % 5 is -2, which gives index 2.
        int index = Math.abs(random.nextInt() % GameTypes.BlockColor.values().length);
        return GameTypes.BlockColor.values()[index];
    }

    /******************************* cell location*********************************************/

    private TilePosition cellAt(float x, float y){

        // Uses the same cell layout as the draw methods, in y-up base coordinates, so a touch y
        // must be converted with toScreenY first. Returns null for the spacing gaps and for points
        // outside the grid.
        Rectangle rect = new Rectangle();

        for(int row = 0;row <rows;row++){
            for(int col = 0;col<cols;col++){
                rect.set(boardX + col * (tileSize + spacing),boardY + (spacing + tileSize) * row,
                        tileSize,tileSize);
                if(rect.contains(x,y)){
                    return new TilePosition(board[row][col],row,col);
                }
            }
        }

        return null;
    }



    /*********************************** Level logic******************************************/

    private void onLevelUp(){
        // The board is kept as it is; startLevel only resets the timer, the goal and the level
        // label.
        com.brirelin.movetheline.GameManager.getInstance().playSound(GameTypes.GameEvent.LEVELUP,0.6f);
        startLevel(level + 1);
    }

    /**
     * The points grow with run length and are multiplied by level+1 (level is zero-based).
     */
    private boolean awardMatch(int size){
        // Examples: a run of 3 at level 0 gives (3 + 0) * 1 = 3 points; a run of 4 at level 2
        // gives (4 + 4) * 3 = 24; a run of 5 at level 0 gives 5 + 10 = 15.
        int points = (size + (size -3) * size) * (level+1);
        score += points;
        goalLeft -= points;
        scoreText.setText(""+score);
        // Returns true once the goal is met or passed. setPhase then levels up instead of adding
        // time.
        return  goalLeft <= 0;
    }

    /*****************************timer management************************************************/


    private void advanceTimer(float seconds){

        // timeLeft is counted in frames at 60 per second, so seconds are turned into frames.
        // Example: 2.5 adds 150 frames.
        timeLeft += seconds * 60f;
        // Clamps the total to the level's limit. lastSecond is set with the same formula
        // updateState uses, so the low-time sound is not replayed for the second just reached.
        // Example: timeLeft 150 gives lastSecond 3.
        timeLeft = Math.min(timeLimit,timeLeft);
        lastSecond = (int)(timeLeft / 60) + 1;
    }

    /**
     * Must run after boardSize is set and before the constructor sizes tiles, because the layout
     * divides by cols. It allocates the scratch grid alongside the board.
     */
    private void createBoard(){

        switch (boardSize){
            case SIZE_5x5:
                cols =5;
                rows = 5;
                break;
            case SIZE_6x6:
                cols =6;
                rows = 6;
                break;
            case SIZE_7x7:
                cols =7;
                rows = 7;
                break;

        }

        board = new Tile[rows][cols];
        boardCopy = new Tile[rows][cols];

        for(int row = 0;row<rows;row++){
            for(int col = 0;col<cols;col++){
                // Filling goes row by row from the bottom. fillCell rerolls each new tile until
                // the partly filled board has no match, so a round never opens with a ready-made
                // line.
                fillCell(row,col);
            }
        }
    }

    /**
     * Rotates one column of boardCopy toward higher row indices, wrapping around the top. Example:
     * with 5 rows and amount 2, old rows 3 and 4 become rows 0 and 1, and old row 0 lands in row
     * 2.
     */
    private void rotateColumn(int col,int amount){

        rowBuffer.clear();

        for(int i = 0;i<rows;i++){
            rowBuffer.addLast(boardCopy[i][col]);
        }

        for(int i = 0;i<amount;i++){
            rowBuffer.addFirst(rowBuffer.removeLast());
        }

        for(int i = 0;i<rows;i++){
            boardCopy[i][col] = rowBuffer.removeFirst();
        }

    }

    /**
     * Rotates one row of boardCopy to the right with wraparound. Example: with 6 columns and
     * amount 1, a b c d e f becomes f a b c d e.
     */
    private void rotateRow(int row,int amount){

        rowBuffer.clear();

        for(int i = 0;i<cols;i++){
            rowBuffer.addLast(boardCopy[row][i]);
        }

        for(int i = 0;i<amount;i++){
            rowBuffer.addFirst(rowBuffer.removeLast());
        }

        for(int i = 0;i<cols;i++){
            boardCopy[row][i] = rowBuffer.removeFirst();
        }

    }

    /*********************************Rendering**********************************************/

    private void drawAppearing(){

        // Settled tiles are drawn on the grid. Tiles marked falling start one cell higher and
        // slide down into place as phaseFrames climbs from 0 to 6.
        for(int row = 0;row<rows;row++){
            for(int col = 0;col<cols;col++){
                if(board[row][col] == null) continue;
                shapeRenderer.setColor(board[row][col].getColor().getColor());

                if(!board[row][col].isFalling()){
                    shapeRenderer.rect(boardX + col * (spacing + tileSize), boardY + (tileSize + spacing) * row,tileSize,tileSize);
                }else{
                    // Matches the 6-frame fall step in the APPEAR case of updatePhase. Example: at
                    // frame 3 the factor is 0.5 and the tile sits half a cell above its slot.
                    int maxFrames = 6;

                    double factor = (double)phaseFrames / (double)maxFrames;

                    shapeRenderer.rect(boardX + col * (spacing + tileSize), boardY + (tileSize + spacing) * row + (float)((1.0 -factor) *  (tileSize + spacing)),tileSize,tileSize);

                }
            }
        }
    }

    /**
     * Grows every tile from its centre to full size over 30 frames. Example: tileSize 100 at frame
     * 15 gives size 50, inset by 25 on each side. cellSize is at least 1 so frame 0 still draws.
     */
    private void drawInitial(){

        for(int row = 0;row<rows;row++) {
            for (int col = 0; col < cols; col++) {
                shapeRenderer.setColor(board[row][col].getColor().getColor());
                int cellSize = Math.max(1, (int)(tileSize * ((double) phaseFrames / 30f)));
                shapeRenderer.rect((float)(boardX + col * (spacing + tileSize)) + (tileSize - cellSize) /2, boardY + (tileSize + spacing) * row + (tileSize - cellSize) /2,cellSize,cellSize);
            }
        }
    }

    /**
     * Draws every tile, shifting only the dragged line by the drag offset. It then fills the gap
     * left on the trailing side with copies of the tiles that wrap from the other end, so the line
     * looks like a loop.
     */
    private void drawBoard(){



        for(int row = 0;row<rows;row++){

            for (int col = 0; col < cols; col++) {
                if(board[row][col] == null) continue;
                shapeRenderer.setColor(board[row][col].getColor().getColor());

                Vector3 cellOffset = getCellOffset(row,col);


                shapeRenderer.rect(boardX + col * (spacing + tileSize) + cellOffset.x,
                        boardY + (tileSize + spacing) * row + cellOffset.y,tileSize,tileSize);

            }

            // Horizontal wrap copies are drawn inside the row loop, right after the dragged row's
            // own tiles.
            if(dragCurrent != null && moveDirection == GameTypes.Orientation.HORIZONTAL){

                if(dragCell.getRow() != row){
                    continue;
                }

                float offsetX = getDragOffset().x;

                // Counts how many wrapped tiles are needed: the whole tiles covered by the offset
                // plus one partly visible tile. Example: offset 130 with tileSize 100 gives 2.
                int firstrow = (int) (Math.abs(offsetX) / tileSize);
                firstrow++;

                if(offsetX > 0){

                    int offset = 0;

                    for (int col = 0; col < firstrow; col++) {

                        // On a rightward drag the copies come from the right end and are placed
                        // left of column 0, then shifted by the offset. An index that goes
                        // negative is wrapped by adding cols once. Example: with cols 5 and col 6,
                        // the index is -2, which becomes 3.
                        int actual = cols - 1 - col  + (offset * cols);

                        if(actual < 0){
                            offset++;
                            actual = cols - 1 - col  + (offset * cols);
                        }


                        shapeRenderer.setColor(board[row][actual].getColor().getColor());

                        shapeRenderer.rect(boardX  + (-col - 1) * (tileSize + spacing) + offsetX, boardY + (tileSize + spacing) * row,tileSize,tileSize);
                    }
                }else if(offsetX < 0){

                    int offset = 0;

                    for (int col = 0; col < firstrow; col++) {
                        // On a leftward drag the copies come from the left end and are placed past
                        // the last column. An index beyond cols-1 is wrapped by subtracting cols
                        // once.
                        int actual = col    - (offset * cols);
                        if(actual > cols-1){
                            offset++;
                            actual = col    - (offset * cols);
                        }
                        shapeRenderer.setColor(board[row][actual].getColor().getColor());

                        shapeRenderer.rect(boardX + (cols + col) * (tileSize + spacing) + offsetX, boardY + (tileSize + spacing) * row,tileSize,tileSize);
                    }
                }
            }
        }

        // Vertical wrap copies are drawn once after all rows, for the dragged column only.
        if(dragCurrent != null && moveDirection == GameTypes.Orientation.VERTICAL){
            int col = dragCell.getCol();
            float offsetY = getDragOffset().y;

            int firstrow = (int) (Math.abs(offsetY) /tileSize);
            firstrow++;

            if(offsetY > 0){
                int offset = 0;
                for(int i = 0;i <firstrow;i++){
                    // An upward drag (positive y) shows tiles from the top rows entering below row
                    // 0.
                    int row = rows -1 -i  + (offset * rows);
                    if(row < 0){
                        offset++;
                        row = rows -1 -i  + (offset * rows);
                    }

                    shapeRenderer.setColor(board[row][col].getColor().getColor());

                    shapeRenderer.rect(boardX + col * (tileSize + spacing), boardY + (-i -1) * (tileSize + spacing) + offsetY,tileSize,tileSize);

                }
            }else if(offsetY < 0){
                int offset = 0;
                for(int i = 0;i <firstrow;i++){

                    // A downward drag shows tiles from the bottom rows entering above the top row.
                    int row = i  - (offset * rows);
                    if(row > rows-1){
                        offset++;
                        row = i  - (offset * rows);
                    }

                    shapeRenderer.setColor(board[row][col].getColor().getColor());

                    shapeRenderer.rect(boardX + col * (tileSize + spacing), boardY + (rows + i) * (tileSize + spacing) + offsetY,tileSize,tileSize);
                }
            }
        }
    }






    /**
     * Tiles in matches shrink toward their centre from full size to 1 over 30 frames, the length
     * of the REMOVE phase. All other tiles are drawn at full size.
     */
    private void drawRemoving(){

        for(int row = 0;row<rows;row++){
            for(int col = 0;col<cols;col++){
                if(board[row][col] == null) continue;
                shapeRenderer.setColor(board[row][col].getColor().getColor());
                double cellRemoveFactor = 1.0;

                if(matches.contains(new TilePosition(board[row][col],row,col))) {
                    cellRemoveFactor = 1.0 - ((double) phaseFrames / 30.0);
                }
                int cellSize = Math.max(1,(int)(tileSize * cellRemoveFactor));

                shapeRenderer.rect((float)(boardX + col * (spacing + tileSize)) + (tileSize - cellSize) /2,
                        boardY + (tileSize + spacing) * row + (tileSize - cellSize) /2,cellSize,cellSize);
            }
        }
    }

    /**
     * The positions found by the last successful check. It is set before setPhase(REMOVE) and
     * cleared by removeMatches.
     */
    Set<TilePosition> matches;


    /**
     * Builds the UI, the board and the layout. startLevel needs the level and score labels found
     * first, and the tile size needs cols from createBoard. resetHint must come last because it
     * uses tweenManager and handTransform.
     */
    public GameScreen(final com.brirelin.movetheline.GameScreen screen,GameTypes.BoardSize boardSize) {
        super("id_game_screen",screen,true,true ,false);

        Logger.getInstance().debug("MTLGameScreenD");
        screen.getHost().setGameActive(true);

        // The camera is sized in window pixels and centred on the window.
        camera = new OrthographicCamera(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        camera.position.set(Gdx.graphics.getWidth()/2, Gdx.graphics.getHeight()/2, 0);


        camera.update();

        this.boardSize = boardSize;
        rootGroup = UiLoader.load("game_screen",getDialogWidth(),getDialogHeight());

        this.timeBar = rootGroup.find("time_left");
        this.levelBar = rootGroup.find("level_progress");
        this.levelText = rootGroup.findText("level_txt");
        this.scoreText = rootGroup.findText("score_txt");

        // The pause button goes through close, which plays the click sound and calls
        // onResume(true) to open the pause overlay.
        rootGroup.findButton("bttn_pause").addListener(new UiElement.ClickHandler() {
            @Override
            public void onClick(com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent event, com.badlogic.gdx.scenes.scene2d.Actor actor) {
                close();
            }
        });
        helpButton =  rootGroup.find("bttn_help");



        helpButton.addListener(new UiElement.ClickHandler() {
            @Override
            public void onClick(com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent event, com.badlogic.gdx.scenes.scene2d.Actor actor) {
                com.brirelin.movetheline.GameManager.getInstance().playSound(GameTypes.GameEvent.CLICK_BUTTON);
                // Stops any further help-button spins and queues HelpScreen, so onResume shows
                // help instead of the pause screen.
                bonusLeft = 0;
                nextScreen = new HelpScreen(screen);
                onResume(true);
            }
        });

        stage.addActor(rootGroup.getActor());

        // Seeded from the clock, so boards differ between games.
        random = new Random(System.currentTimeMillis());

        phase = GameTypes.LineAction.INIT;
        // Resets score, timer, goal and labels for level 0 before any tile exists.
        startLevel(0);
        createBoard();


        // The vertical room for the board runs from the bottom of the screen up to the point
        // derived from the field_lu image height, unprojected through the viewport into base
        // units.
        int luStop = com.brirelin.movetheline.GameManager.getInstance().getTextures().getImageHeight("field_lu.png");
        Vector3 position = new Vector3(0,luStop,0);
        viewport.unproject(position);
        int roomHeight = (int)(ScreenScale.getInstance().getBaseHeight() - position.y);
        toScreenY(position.y);

        spacing = ScreenScale.getInstance().getMultisampleCount();
        // Leaves cols-1 gaps plus a margin on each side. Example: base width 720, spacing 4, cols
        // 6 gives (720 - 28) / 6 = 115, a board width of 710 and boardX 5.
        tileSize = (ScreenScale.getInstance().getBaseWidth() - ((cols-1) + 2) * (spacing)) / cols;


        int boardWidth = (cols-1) * spacing + cols * tileSize;
        int boardHeight = (rows - 1) * spacing + rows * tileSize;
        int remainingX = ScreenScale.getInstance().getBaseWidth() - boardWidth;
        int remainingY = roomHeight - boardHeight;

        // The promo banner is shown only when the leftover height is taller than the banner. The
        // board is then lifted above it by getBoardOffset.
        showPromo = (remainingY > getBannerHeight());

        int offsetBaseY = getBoardOffset(showPromo);
        int remainingBottomY = remainingY - offsetBaseY;

        boardX = remainingX/2;
        // Centres the board in the space above the offset, but never below the offset.
        boardY = Math.max(offsetBaseY,remainingBottomY/2 + offsetBaseY);

        // When the width-based tiles are too tall for the room, tileSize is recomputed from the
        // available height with the same margin formula, and the board is centred again.
        if(roomHeight - boardY < boardHeight){


            tileSize = (roomHeight - boardY - ((cols-1) + 2) * (spacing)) / cols;

            boardWidth = (cols-1) * spacing + cols * tileSize;
            boardHeight = (rows - 1) * spacing + rows * tileSize;
            remainingX = ScreenScale.getInstance().getBaseWidth() - boardWidth;
            remainingY = roomHeight - boardHeight;
            boardX = remainingX/2;
            boardY = Math.max(offsetBaseY,(remainingY - offsetBaseY)/2 + offsetBaseY);
        }

        boardBounds = new Rectangle(boardX,boardY,boardWidth,boardHeight);
        shapeRenderer = new ShapeRenderer();

        // Starts in PLAY with this screen as listener, so the timer runs right away except while
        // the score is zero.
        stateMachine = new StateMachine<GameTypes.GameState>(this,GameTypes.GameState.PLAY);

        screen.getTracker().applyLayout(rootGroup);

        if(showPromo){
            screen.setActive(true);
            showOverlay("promo_banner");
            screen.refreshBanner();
        }else{
            screen.setActive(false);
            screen.showBannerAd();
        }
        // This manager is advanced only from PLAY updates, so the hand animation freezes while
        // paused.
        tweenManager = new TweenManager();

        // Lets the Tween Engine animate TweenValues through TransformAccessor's SCALE and XY
        // channels.
        Tween.registerAccessor(TweenValues.class,new TransformAccessor());

        handTransform = new TweenValues();

        handSprite = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(com.brirelin.movetheline.GameManager.getInstance().getRegion("hand-ui"));

        // Sets the first hint delay and parks the hand off screen at -500,-500.
        resetHint(true);
    }

    @Override
    public void dispose() {
        super.dispose();
        // Tells the host that no game is running any more.
        screen.getHost().setGameActive(false);
    }

    @Override
    public void onStateEnter(GameTypes.GameState state) {

    }

    @Override
    public void onStateExit(GameTypes.GameState state) {

    }

    public void resumeSaved(){
        // Restores the state captured before an overlay opened; used when this screen returns
        // after a pause.
        changeState(savedState);
    }

    public void updateStateMachine(float scale){
        stateMachine.update(scale);
    }

    public void saveState(){
        savedState = getState();
    }

    public void changeState(GameTypes.GameState state){
        stateMachine.setState(state);
    }


    /**
     * Relies on computeHints leaving possibleMoves sorted by ascending distanceSq. The loop
     * therefore collects only the moves tied for the shortest drag. One of these is picked at
     * random. Returns null when no move on the board makes a match.
     */
    private MoveHint pickHint(){

        computeHints();

        bestMoves.clear();

        int distance = Integer.MAX_VALUE;

        for(MoveHint hint:possibleMoves){
            if(hint.distanceSq() <= distance){
                bestMoves.add(hint);
                distance = hint.distanceSq();
            }
        }

        Collections.shuffle(bestMoves);

        if(bestMoves.isEmpty()){
            return null;
        }

        return bestMoves.get(0);
    }

    private void resetHint(boolean newMove) {

        // Shortens from 210 frames at level 0 to 120 at level 15 and above. Example: level 5 gives
        // 210 - 90 * (1 - 10/15) = 180 frames, which is 3 seconds. The clamps keep it within 120
        // to 210.
        hintDelay = (7*30) - (int)((3*30) * (1f - ((15 - Math.min(level,15))/15.0f)));

        if(hintDelay < 120) {
            hintDelay = 120;
        }

        if(hintDelay > 210){
            hintDelay = 210;
        }

        Logger.getInstance().debug("resetHandHint resetMove:"+ newMove + " sec:"+(hintDelay / 60.0f));

        // A new move forgets the chosen hint so the next one is recomputed. false replays the same
        // hint.
        if(newMove){
            hintMove = null;
        }

        // Stops any running hand timeline and moves the hand off screen.
        tweenManager.killAll();


        handTransform.setX(-500f);
        handTransform.setY(-500f);
        handTransform.setScale(1f);
    }

    /**
     * Returns the raw drag vector. During REVERT it shrinks linearly to zero over
     * revertDuration*30 frames. Example: revertDuration 0.2 gives 6 frames, and at frame 3 the
     * offset is halved. Both drag points must be non-null.
     */
    private Vector3 getDragOffset(){

        Vector3 out = new Vector3(dragCurrent.x - dragStart.x, dragCurrent.y - dragStart.y,0);

        if(phase == GameTypes.LineAction.REVERT){
            double factor = 1.0 - ((double)phaseFrames / (double)(revertDuration * 30f));
            out.set((float)(out.x * factor), (float)(out.y * factor),0);
        }

        return out;

    }

    /**
     * Only cells in the dragged line get an offset, and only along the locked axis; every other
     * cell gets zero.
     */
    private Vector3 getCellOffset(int row,int col){

        Vector3 out = new Vector3(0,0,0);

        if(dragCurrent != null && moveDirection != null){

            Vector3 offset = getDragOffset();

            switch(moveDirection){
                case HORIZONTAL:
                    if(dragCell.getRow() == row){
                        out.set(offset.x,0,0);
                    }
                    break;
                case VERTICAL:
                    if(dragCell.getCol() == col){
                        out.set(0,offset.y,0);
                    }
            }
        }

        return out;
    }

    /**
     * Called once per PLAY frame. While the score is zero the clock does not run. Otherwise one
     * frame is removed per call, and the round ends when the count reaches 0. Example: timeLeft 1
     * becomes 0 and the call returns false.
     */
    private boolean isRunning(){
        if(isScoreZero()){
            return true;
        }
        timeLeft--;
        return timeLeft > 0;
    }

    /**
     * Flips a y value against the base height. It turns touch y into the board's y-up space, and
     * board y back for placing the hint hand.
     */
    private int toScreenY(float value){

        return (int) CoordUtils.invertY(value,ScreenScale.getInstance().getBaseHeight());
    }

    private int getBoardOffset(boolean withBanner){
        return withBanner ? getBannerHeight() : 0;
    }

    // ad banner height in base units, with a small margin
    private int getBannerHeight(){
        return (int) (screen.getScreenHeight() * 1.05f / ScreenScale.getInstance().getScale());
    }

    /**
     * Clears all four drag fields together. drawBoard and getCellOffset check dragCurrent before
     * reading dragCell.
     */
    private void clearDrag(){
        dragCell = null;
        dragStart = null;
        dragCurrent = null;
        moveDirection = null;
    }


    private void drawRevert(){
        // The same drawing as INPUT; the snap-back comes from getDragOffset shrinking during
        // REVERT.
        drawBoard();
    }

    /**
     * Copies tile references only, so rotating boardCopy rearranges cells without changing board.
     */
    private void copyBoardToBuffer(){
        for(int row = 0;row<rows;row++){
            for(int col = 0; col < cols; col++){
                boardCopy[row][col] = board[row][col];
            }
        }
    }

    /**
     * Runs after each 6-frame fall step so dropAndRefill may move those tiles down another row.
     */
    private void clearFallFlags(){
        for(int row = 0;row<rows;row++){
            for(int col = 0; col < cols; col++){
                if(board[row][col] == null){
                    continue;
                }
                board[row][col].setFalling(false);
            }
        }
    }

    /**
     * Calls begin and end on the renderer itself, so the caller must not have a batch open on it.
     */
    public static void fillScreen(ShapeRenderer shapeRenderer, Color color){
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(color);
        shapeRenderer.rect(0,0, ScreenScale.getInstance().getBaseWidth(),
                ScreenScale.getInstance().getBaseHeight());
        shapeRenderer.end();
    }

    /*************************** Hint processing **********************************/

    private void fillCell(int row,int col){

        // Rerolls the tile until the whole board has no match. Cells not yet filled are null and
        // stop the scans, so only placed tiles are checked.
        boolean hasMatch = true;

        while (hasMatch) {
            board[row][col] = new Tile(randomTileType());
            hasMatch = findAllMatches(board) != null;
        }
    }

    private void computeHints(){

        // Tries every row shift from 1 to cols-1, then every column shift from 1 to rows-1, on a
        // fresh copy each time, and records a hint for each shift that makes any match.
        possibleMoves.clear();

        // for each row
        for(int row = 0; row < rows; row++){
            // rotate rows horizontally
            for(int offset = 1; offset < cols; offset++){
                copyBoardToBuffer();
                rotateRow(row,offset);
                Set<TilePosition> matches = findAllMatches(boardCopy);
                if(matches != null){
                    // The target column is taken from the first matched cell the set's iterator
                    // returns. The start is found by undoing the shift and wrapping. Example: cols
                    // 6, target 1, offset 3 gives -2, so the start is column 4.
                    int targetX = matches.iterator().next().getCol();
                    int rawStart = targetX - offset;

                    if(rawStart >= 0){
                        possibleMoves.add(new MoveHint(rawStart,row,targetX,row));
                    }else{
                        possibleMoves.add(new MoveHint(cols + rawStart,row,targetX,row));
                    }
                }
            }
        }

        for(int col = 0;col<cols;col++){
            // rotate columns vertically

            for(int offset = 1;offset < rows;offset++){
                copyBoardToBuffer();
                rotateColumn(col,offset);

                Set<TilePosition> matches = findAllMatches(boardCopy);
                if(matches != null){
                    // Same pattern as for rows. Example: rows 5, end row 0, offset 2 gives -2, so
                    // the start is row 3.
                    int endRow = matches.iterator().next().getRow();

                    int rawStart = endRow - offset;
                    if(rawStart >= 0){
                        possibleMoves.add(new MoveHint(col,rawStart,col,endRow));
                    }else{
                        possibleMoves.add(new MoveHint(col,rows + rawStart,col,endRow));
                    }
                }
            }
        }

        // Ascending squared distance, which pickHint depends on.
        Collections.sort(possibleMoves);

    }



    @Override
    public void updateState(final GameTypes.GameState state, float dt) {

        // Only PLAY has per-frame work; PAUSE and END_LEVEL do nothing here, which freezes the
        // board and timer.
        switch(state){
            case PLAY:
                if(isRunning()) {
                    updatePhase();
                    // The tween step is a fixed 1/60 second, matching the frame-based timer rather
                    // than dt.
                    tweenManager.update(1f/60f);





                    // Whole seconds left, rounded up. Example: timeLeft 239 gives 3 + 1 = 4. The
                    // sound plays at most once per second while fewer than 5 seconds remain.
                    int sec = (int) (timeLeft / 60L) + 1;

                    if(sec < 5 && sec != lastSecond){
                        com.brirelin.movetheline.GameManager.getInstance().playSound(GameTypes.GameEvent.LOW_TIME,0.05f);
                        lastSecond = sec;
                    }

                    // Bars are scaled by fraction. Example: goal 300 with goalLeft 120 fills the
                    // level bar to 0.6.
                    timeBar.getActor().setScaleX((float) timeLeft / (float) timeLimit);
                    levelBar.getActor().setScaleX(1 - (float) goalLeft / (float) goal);

                    // While no points have been scored, the help button spins and pulses every few
                    // seconds, up to bonusLeft times.
                    if(isScoreZero() && (bonusLeft > 0)){


                        if(--starTimer <= 0){
                            bonusLeft--;
                            starTimer = 6*60;

                            helpButton.getActor().setOrigin(Align.center);
                            helpButton.getActor().addAction(
                                    Actions.sequence(
                                            Actions.rotateBy(-2*360,1.2f),
                                            Actions.scaleTo(1.5f,1.5f,0.25f, Interpolation.linear),
                                            Actions.scaleTo(1.0f,1.0f,0.2f, Interpolation.linear))
                            );
                        }


                    }

                }else{

                    com.brirelin.movetheline.GameManager.getInstance().playSound(GameTypes.GameEvent.END_GAME,0.15f);
                    // Compares with the stored best before it is overwritten. The games-completed
                    // count is increased for every finished round.
                    boolean highScore = score > com.brirelin.movetheline.Storages.commonStorage.getSto().getScore();

                    boolean perfect = score > 24000;


                    com.brirelin.movetheline.Storages.commonStorage.getSto().incGamesCompleted();

                    if(highScore){
                        com.brirelin.movetheline.Storages.commonStorage.getSto().setScore(score);
                    }

                    screen.onGameEnd();

                    // The round is over; leaving PLAY keeps the steps that run while the board
                    // slides out from ending the round again.
                    changeState(GameTypes.GameState.END_LEVEL);

                    // Slides to the end-of-round screen with the final score and both flags.
                    this.screen.getWorldView().show(new EndRoundScreen(this.screen,score,highScore,perfect), Transition.Mode.REGULAR, Transition.Effect.TRANSITION_LEFT);
                }
                break;
        }
    }


    private void showHandHint(){

        // Kills the previous hand timeline before a new one starts; any exception from kill is
        // ignored.
        if (handTween != null) {
           try {
               handTween.kill();
           } catch (Exception e) {

           }
        }

        Logger.getInstance().debug("showHandHint size:"+possibleMoves.size());
        if (hintMove == null) {
            // The hint is computed once per move and kept until resetHint(true), so repeats show
            // the same move.
            hintMove = pickHint();
        }

        if (hintMove != null) {
            // Finds the cell's corner in base units and centres the sprite in it, dividing the
            // sprite size by the scale to get base units. Y goes through toScreenY, and both
            // points are then converted with stageToScreenCoordinates before drawing.
            float startX = boardX + hintMove.startX * (tileSize + spacing) +
                    (tileSize - handSprite.getMinWidth() / ScreenScale.getInstance().getScale()) / 2f;
            float startY = toScreenY(boardY + hintMove.startY * (tileSize + spacing)) -
                    (tileSize - handSprite.getMinHeight() / ScreenScale.getInstance().getScale()) / 2f;
            float endX = boardX + hintMove.endX * (tileSize + spacing) +
                    (tileSize - handSprite.getMinWidth() / ScreenScale.getInstance().getScale()) / 2f;
            float endY = toScreenY(boardY + hintMove.endY * (tileSize + spacing)) -
                    (tileSize - handSprite.getMinHeight() / ScreenScale.getInstance().getScale()) / 2f;

            handPos.set(startX, startY);
            handTarget.set(endX, endY);

            handPos = stage.stageToScreenCoordinates(handPos);
            handTarget = stage.stageToScreenCoordinates(handTarget);

            // Shows the hand at full size at the start cell, pauses 0.2 s, presses down to 0.8
            // scale, slides for 0.85 s, releases, pauses 0.25 s and parks off screen. On COMPLETE,
            // resetHint(false) restarts the delay so the same move is shown again.
            handTween = Timeline.createSequence().push(Tween.set(handTransform, TransformAccessor.SCALE).target(1f)).push(
                            Tween.set(handTransform, TransformAccessor.XY).target(handPos.x, handPos.y))
                    .pushPause(0.2f)
                    .push(Tween.to(handTransform, TransformAccessor.SCALE, 0.1f).setUserData(handTransform).ease(TweenEquations.easeNone).target(0.8f))
                    .push(Tween.to(handTransform, TransformAccessor.XY, 0.85f).setUserData(handTransform).ease(TweenEquations.easeNone).target(handTarget.x, handTarget.y))
                    .push(Tween.to(handTransform, TransformAccessor.SCALE, 0.1f).setUserData(handTransform).ease(TweenEquations.easeNone).target(1f))
                    .pushPause(0.25f)
                    .push(Tween.set(handTransform,TransformAccessor.XY).target(-500,-500))
                    .setCallback(new TweenCallback() {@Override public void onEvent(final int type, final BaseTween<?> src) {
                        if (type == TweenCallback.COMPLETE) {
                            Logger.getInstance().debug("tween COMPLETE");
                            resetHint(false);
                        }
                    }}).start(tweenManager);
        }

    }

    private TweenManager tweenManager;
    private TweenValues handTransform;
    private boolean showPromo;


    /**
     * Every phase change restarts phaseFrames. Entering REMOVE requires matches to be set, because
     * it scores them.
     */
    private void setPhase(GameTypes.LineAction toPhase){
        phase = toPhase;
        phaseFrames = 0;
        if(toPhase == GameTypes.LineAction.REMOVE){

            com.brirelin.movetheline.GameManager.getInstance().playSound(GameTypes.GameEvent.MERGE);

            if(awardMatch(matches.size())){
                onLevelUp();
            }else {
                // Adds fewer seconds at higher levels, with a floor of 1.1. Example: level 5 gives
                // 3 - 1 = 2 seconds; level 14 gives 0.2, which is raised to 1.1.
                advanceTimer(Math.max(1.1f, 3f - (level / 15.0f) * 3f));
            }
        }
        if(toPhase == GameTypes.LineAction.REMOVE) {
            // Runs after a possible level up, so the new hint delay uses the new level.
            resetHint(true);
        }
    }

    @Override
    public void onHide(boolean fwd) {
        // Restores the banner, the overlay choice and the layout worked out in the constructor. It
        // also resumes the saved state if the game was left paused.
        super.onHide(fwd);
        if(showPromo){
            screen.setActive(true);
            showOverlay("promo_banner");
            screen.refreshBanner();
        }else{
            screen.setActive(false);
            screen.showBannerAd();
        }

        screen.getTracker().applyLayout(rootGroup);

        if(isPaused()){
            resumeSaved();
        }
    }

    @Override
    public void onResume(boolean fwd) {

        // Pauses only when going forward from active play: it saves the state, stops the drag and
        // opens the queued overlay or PauseScreen.
        if(fwd && isPlaying()){

                saveState();
                changeState(GameTypes.GameState.PAUSE);
                clearDrag();
                screen.getWorldView().showOverlay(
                        nextScreen == null ? new PauseScreen(screen) : nextScreen,
                        Transition.Mode.OVERLAY,
                        true
                );

                // Cleared so the next pause falls back to PauseScreen.
                nextScreen = null;
        }
    }

    @Override
    public void render() {
        super.render();

        // Board shapes are clipped to the grid, so wrapped tiles and falling tiles outside it are
        // cut off. The clip is popped only after the renderer ends.
        com.badlogic.gdx.scenes.scene2d.utils.ScissorStack.pushScissors(boardBounds);

        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);

        switch(phase){

            case INIT:
                drawInitial();
                break;
            case INPUT:
                drawBoard();
                break;
            case REVERT:
                drawRevert();
                break;
            case REMOVE:
                drawRemoving();
                break;
            case APPEAR:
                drawAppearing();
                break;
        }

        shapeRenderer.end();
        com.badlogic.gdx.scenes.scene2d.utils.ScissorStack.popScissors();

        // The hand is drawn with the batch on top of the board, and only while a hint move is
        // chosen.
        if(hintMove != null) {
            batch.begin();

            handSprite.draw(
                    batch,
                    handTransform.getX(),
                    handTransform.getY(),
                    handSprite.getMinWidth() * handTransform.getScale(),
                    handSprite.getMinHeight() * handTransform.getScale());
            batch.end();
        }
    }

    @Override
    public void onPause(boolean fwd) {
        super.onPause(fwd);
        if(fwd) {
            screen.showDialog();
        }
    }

    @Override
    public void update(float delta) {
        super.update(delta);
        // Steps the game once per frame after the stage has updated.
        updateStateMachine(delta);
    }



    /****************************PHASE MANAGEMENT*********************************************************/


    private void updatePhase(){

        // Incremented before the checks, so the first frame of a phase sees 1.
        phaseFrames++;

        switch(phase){

            case INIT:

                // let the animation complete
                if(phaseFrames >= 30){
                    setPhase(GameTypes.LineAction.INPUT);
                }
                break;

            case INPUT:

                // The hint countdown runs only when hints are turned on in stored settings.
                if(com.brirelin.movetheline.Storages.commonStorage.getSto().getHintsOn()) {

                if (--hintDelay <= 0) {
                    resetHint(false);
                    showHandHint();
                }
                }

                break;

            case REVERT:
                // let the animation complete
                if(phaseFrames >= revertDuration * 30f){
                    // The drag is kept during REVERT so the line can animate back, and is dropped
                    // only here.
                    clearDrag();
                    setPhase(GameTypes.LineAction.INPUT);
                }
                break;
            case REMOVE:

                if(phaseFrames >= 30){
                    // Matched cells become null after their 30-frame shrink; APPEAR then fills the
                    // holes.
                    removeMatches();
                    setPhase(GameTypes.LineAction.APPEAR);
                }
                break;
            case APPEAR:

                // Called every APPEAR frame. Tiles already marked falling are skipped, so each
                // tile drops at most one row per 6-frame step. When nothing is empty or falling,
                // the board is checked for cascade matches, which start another REMOVE.
                boolean hasMoves = dropAndRefill();

                if(!hasMoves){
                    matches = findAllMatches(board);

                    if(matches != null){
                        setPhase(GameTypes.LineAction.REMOVE);
                    }else{
                        setPhase(GameTypes.LineAction.INPUT);
                    }
                }else {

                    // the tiles are falling
                    if (phaseFrames >= 6) {
                        clearFallFlags();
                        hasMoves = dropAndRefill();

                        if(!hasMoves){
                            matches = findAllMatches(board);
                            if(matches != null){
                                setPhase(GameTypes.LineAction.REMOVE);
                            }else{
                                setPhase(GameTypes.LineAction.INPUT);
                            }
                        }else{
                            // Restarts the 6-frame fall animation for the next one-row step.
                            phaseFrames = 0;
                        }
                    }
                }
                break;
        }
    }

    boolean isScoreZero(){
        return score == 0;
    }

    @Override
    public void close() {
        // Shares the pause path with onResume.
        com.brirelin.movetheline.GameManager.getInstance().playSound(GameTypes.GameEvent.CLICK_BUTTON);    // play click sound
        onResume(true);
    }

    private boolean isPlaying(){
        return getState() == GameTypes.GameState.PLAY;
    }

    private void removeMatches(){
        for(int row = 0;row<rows;row++){
            for(int col = 0; col < cols; col++){
                // Removes every cell recorded in matches, then clears the set so a stale one
                // cannot be reused.
                if(matches.contains(new TilePosition(board[row][col],row,col))){
                    board[row][col] = null;
                }
            }
        }
        matches = null;
    }

    @Override
    public boolean onTouchDown(int x, int y, int pointer, int button) {

        // Returning true marks the touch as handled and ignores it while the board is animating.
        if(phase != GameTypes.LineAction.INPUT){
            // no action
            return true;
        }

        // no click during dragging
        if(dragStart == null){

            // Touch y arrives y-down; the board is tested in y-up space.
            y = toScreenY(y);

            dragCell = cellAt(x, y);


            // A drag starts only on a tile. Touches in gaps or off the board do nothing.
            if(dragCell != null){
                dragStart = new Vector3(x,y,0);
                dragCurrent = null;
                moveDirection = null;
            }
        }


        return false;
    }

    @Override
    public boolean onTouchDragged(int x, int y,int pointer) {

        if(phase != GameTypes.LineAction.INPUT){
            // no action
            return true;
        }

        if(dragStart != null){

            // The original y is kept, because onTouchUp converts it again.
            int screenY = toScreenY(y);

            if(!boardBounds.contains(x,screenY)){
                // Leaving the board is treated as releasing the finger at that point.
                return onTouchUp(x,y,pointer,0);
            }

            float dx =  x - dragStart.x;
            float dy = screenY - dragStart.y;

            if(moveDirection == null) {

                double dl = Math.sqrt(Math.pow(dx,2)+ Math.pow(dy,2));

                // The axis locks once the finger has moved more than a quarter tile. Example:
                // tileSize 100, a move of (30, 5) has length 30.4, which is over 25, and dx is
                // larger, so the drag is HORIZONTAL.
                if(dl > (tileSize / 4f)){
                    if(Math.abs(dx) > Math.abs(dy)){
                        moveDirection = GameTypes.Orientation.HORIZONTAL;
                    }else{
                        moveDirection = GameTypes.Orientation.VERTICAL;
                    }
                }
            }

            dragCurrent = new Vector3(x,screenY,0);
        }


        return false;
    }

    @Override
    public boolean onTouchUp(int x, int y, int pointer, int button) {

        if(phase != GameTypes.LineAction.INPUT){
            return true; // no action
        }

        if(dragStart != null){

            y = toScreenY(y);



            if(moveDirection != null){

                // The move is applied to a copy first, so a failed move leaves board untouched.
                Tile[][] buffer = new Tile[rows][cols];

                for(int tRow = 0;tRow<rows;tRow++){
                    for(int col = 0;col<cols;col++) {
                        buffer[tRow][col] = board[tRow][col];
                    }
                }

                float dx = x - dragStart.x;
                float dy = y - dragStart.y;

                if(moveDirection == GameTypes.Orientation.HORIZONTAL && Math.abs(dx) > tileSize / 4){

                    int tRow = dragCell.getRow();

                    // Whole tiles moved, plus one when more than half of the next tile is covered.
                    // Example: tileSize 100, dx -260 gives 2 + 1 = 3. The modulo turns a full lap
                    // into no move.
                    int offset = (int)(Math.abs(dx) / tileSize) + ((int)(Math.abs(dx) % tileSize) > tileSize / 2 ? 1 : 0);
                    offset = offset % cols;

                    if(offset != 0){
                        if(dx > 0){
                            for(int tCol = 0 ; tCol<cols;tCol++){
                                // Rightward: each target column takes its tile from offset columns
                                // to the left, wrapping past column 0.
                                int sourceCol = (tCol - offset);
                                sourceCol = sourceCol < 0 ? sourceCol + cols: sourceCol;
                                buffer[tRow][tCol] = board[tRow][sourceCol];
                            }
                        }else if(dx < 0){
                            for(int tCol = 0 ; tCol<cols;tCol++){
                                int sourceCol = tCol + offset;
                                sourceCol = sourceCol > (cols - 1) ? sourceCol - cols: sourceCol;
                                buffer[tRow][tCol] = board[tRow][sourceCol];
                            }
                        }
                    }

                }else if(moveDirection == GameTypes.Orientation.VERTICAL && Math.abs(dy) > tileSize / 4){
                    int tCol = dragCell.getCol();

                    int offset = (int)(Math.abs(dy) / tileSize) + ((int)(Math.abs(dy) % tileSize) > tileSize / 2 ? 1 : 0);
                    offset = offset % rows;

                    if(offset != 0){

                        if(dy > 0 ){
                            for(int tRow = 0 ; tRow<rows;tRow++){
                                // Upward (positive y): each row takes its tile from offset rows
                                // below, wrapping past row 0.
                                int sourceRow = tRow - offset;
                                sourceRow = sourceRow < 0 ? sourceRow + rows : sourceRow;
                                buffer[tRow][tCol] = board[sourceRow][tCol];
                            }
                        }else if(dy < 0){
                            for(int tRow = 0 ; tRow<rows;tRow++){
                                int sourceRow = tRow + offset;
                                sourceRow = sourceRow > (rows - 1) ? sourceRow - rows: sourceRow;
                                buffer[tRow][tCol] = board[sourceRow][tCol];
                            }
                        }

                    }
                }

                // The move is kept only if it creates a match. Otherwise the line snaps back,
                // including when the drag was too short to shift any tile.
                matches = findAllMatches(buffer);
                if(matches != null){
                    board = buffer;
                    setPhase(GameTypes.LineAction.REMOVE);
                    // no more dragging
                }else{
                    if(moveDirection == GameTypes.Orientation.HORIZONTAL){
                        // The snap-back takes longer the farther the line was dragged. Example:
                        // 355 of a 710-wide board gives 0.5, which is 15 frames.
                        revertDuration = Math.abs(getDragOffset().x) / boardBounds.getWidth();
                    }else if(moveDirection == GameTypes.Orientation.VERTICAL){
                        revertDuration = Math.abs(getDragOffset().y) / boardBounds.getHeight();
                    }
                    revertDuration = Math.max(0.1f,revertDuration);
                    com.brirelin.movetheline.GameManager.getInstance().playSound(GameTypes.GameEvent.REVERT,0.6f);
                    setPhase(GameTypes.LineAction.REVERT);
                    return true;
                }
            }

            // Reached after a kept move or a tap without a direction; the drag ends here.
            clearDrag();
        }
        return false;
    }

    /**
     * Row 0 is the bottom row. Each settled tile with an empty cell below moves down one row and
     * is marked falling. Then empty cells in the top row get new falling tiles. Returns true while
     * any cell is still empty or falling.
     */
    private boolean dropAndRefill() {

        // asc order

        for (int row = 1; row < rows; row++) {

            for (int col = 0; col < cols; col++) {
                // drop
                if (board[row][col] != null && !board[row][col].isFalling()) {

                    if (board[row - 1][col] == null) {
                        board[row][col].setFalling(true);
                        board[row - 1][col] = board[row][col];
                        board[row][col] = null;
                    }
                }
            }
        }

        for (int col = 0; col < cols; col++) {
            if (board[rows - 1][col] == null) {
                board[rows - 1][col] = new Tile(randomTileType());
                board[rows-1][col].setFalling(true);
            }
        }

        for (int row = 0; row < rows; row++) {
            for(int col = 0;col<cols;col++) {
                if(board[row][col] == null || board[row][col].isFalling()){
                    return true;
                }
            }
        }

        return false;
    }

    private void startLevel(int level) {
        this.level = level;
        if (level == 0) {
            score = 0;
            scoreText.setText(""+score);
        }
        // Time is given in seconds converted to frames, shrinking by 5 s per level down to 8 s.
        // Example: level 0 gives 2400 frames; level 7 gives 8 s, 480 frames.
        timeLimit = timeLeft = Math.max(8, 40 - this.level * 5) * 60;
        // The goal is 100 points times the one-based level number, so level 0 needs 100.
        goal = goalLeft = this.level * 100 + 100;
        levelText.setText(""+(this.level + 1));
    }

    /**
     * Position and scale of the hint hand, written by TransformAccessor and read in render.
     */
    public static class TweenValues{
         private float x;

        private float y;
        private float scale;

        public float getScale() {
            return scale;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public void setScale(float scale) {
            this.scale = scale;
        }

        public void setX(float x) {
            this.x = x;
        }

        public void setY(float y) {
            this.y = y;
        }
    }

    public boolean isPaused(){
        return getState()== GameTypes.GameState.PAUSE;
    }

    public GameTypes.GameState getState(){
        return stateMachine.getState();
    }

    public Tile[][] getBoard(){
        // Returns the live array, not a copy; a kept move replaces it with a new array.
        return board;
    }

    // the cell rectangle cellAt tests, y up
    public Rectangle getCellBounds(int row,int col){
        return new Rectangle(boardX + col * (tileSize + spacing),boardY + (spacing + tileSize) * row,tileSize,tileSize);
    }

    /**
     * Maps the tween type ids to TweenValues fields. getValues returns how many components the
     * channel uses, or -1 for an unknown id.
     */
    public class TransformAccessor implements TweenAccessor<TweenValues> {

        public static final int SCALE = 4;
        public static final int X = 1;
        public static final int Y = 2;
        public static final int XY = 3;

        @Override
        public int getValues(final TweenValues target, final int tweenType, final float[] returnValues) {
            switch (tweenType) {
                case SCALE:
                    returnValues[0] = target.getScale();
                    return 1;
                case XY:
                    returnValues[0] = target.getX();
                    returnValues[1] = target.getY();
                    return 2;
                case X:
                    returnValues[0] = target.getX();
                    return 1;
                case Y:
                    returnValues[0] = target.getY();
                    return 1;
                default:
                    return -1;
            }
        }

        @Override
        public void setValues(final TweenValues target, final int tweenType, final float[] newValues) {
            switch (tweenType) {
                case SCALE:
                    target.setScale(newValues[0]);
                    break;
                case XY:
                    target.setX(newValues[0]);
                    target.setY(newValues[1]);
                    break;
                case X:
                    target.setX(newValues[0]);
                    break;
                case Y:
                    target.setY(newValues[0]);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The hand image for hints, drawn at its minimum size times handTransform's scale.
     */
    private com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable handSprite;

    /**
     * The start and end cells of a suggested drag, with x as column and y as row.
     */
    public static class MoveHint implements Comparable<MoveHint>{
        int startX,startY,endX,endY;

        public MoveHint(int startX,int startY,int endX,int endY){
            this.startX = startX;
            this.startY = startY;
            this.endX = endX;
            this.endY = endY;
        }

        @Override
        public int compareTo(MoveHint o) {
            // Orders by ascending squared drag length. The values stay small on these grids, so
            // the subtraction does not overflow.
            return distanceSq() - o.distanceSq();
        }

        public int distanceSq() {
            // Example: from (4,2) to (1,2) gives 9.
            return (endX - startX) * (endX - startX) + (endY - startY) * (endY - startY);
        }
    }
}
