/*
 * Runs a chain of front-end menu screens through numbered enterStateN, renderStateN and
 * handleKeyStateN methods that all share gameState (selections, dialog, listView, menuContext) and
 * the collaborators held in public fields. Key handlers read KeyEvent.value, mostly return false
 * at once for 0, and otherwise push, pop or switch entries on menu context 6 through canvasInput.
 * Starting play always goes through enterGame, which either builds a fresh CombatController
 * profile or reloads one from record 1 or 2 chosen by isHardMode, then picks Engine screen 1 or 4.
 * Logo and exit images load lazily on state entry and are dropped again by the back key of the
 * exit screens.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class MainScreen {

  public SpriteManager textRenderer;

  public TextRenderer textPanel;

  public Engine gameCanvas;

  public SelectMenu saveDialog;

  public CollisionMap stringStack;

  public GameScreen2 screenMode;

  public Graphics2 canvasGraphics;

  public CraftingMenu fontPack;

  /**
   * Holds /logo/more0.png and /logo/more1.png once enterState1 has run; null before that.
   */
  Image[] logoImages;

  public CombatController gameRecords;

  public MidiSoundPlayer gameScreenMenu;

  public OptionsMenu options;

  public CursorSet menuInput;

  /**
   * Every handler reads this object, and data below is initialised from it at construction, so
   * assigning a new GameState here later leaves data on the old one.
   */
  public GameState gameState = new GameState();

  // SceneController's name for gameState
  public GameState data = gameState;

  // SceneController's name for canvasInput
  public Renderer ui;

  // SceneController's name for canvasGraphics
  public Graphics2 renderer;

  public Renderer canvasInput;

  public Dice canvasInputDispatcher;

  public SceneController painter;

  public StageScreen stageScreen;

  /**
   * exitLogo also serves as the loaded flag for exitFrames: enterState6 and enterState19 load both
   * only while it is null, and the back key in states 6 and 19 clears both together.
   */
  Image exitLogo;

  Image[] exitFrames;

  /**
   * Only screenMode is bound here, to the shared GameScreen2 instance; every other collaborator
   * field stays null until assigned, and the handlers dereference them without checks.
   */
  public MainScreen(){
    this.screenMode = GameScreen2.instance;

  }

  public byte[]       cycleSteps = {6, 3, 1, 0, 0, 1, 3};

  /**
   * Starts play fresh when arg is true and from the stored record when arg is false. The fresh
   * path swaps in a new GameState3, sets chapter 9, clears the session timers, shows Engine screen
   * 4 and starts the chapter; the stored path resets, loads and then chooses the screen from
   * chapter and difficulty.
   */
  private void enterGame(boolean arg){
    // initProfile runs before the branch so both paths begin from an initialised profile; the
    // fresh path runs it again because it has just replaced the player object.
    this.gameRecords.initProfile();

    if(arg){
      this.gameRecords.player = new GameState3();
      this.gameRecords.initProfile();

      // redraw is set true only by the third entry (value 2) of handleKeyState2, so hard mode
      // follows that choice here.
      this.gameRecords.state.isHardMode = this.gameState.redraw;
      this.gameRecords.player.chapter = 9;
      Renderer.clearTimers(this.gameRecords.session.timers);
      this.gameCanvas.setCurrent(4);
      this.stageScreen.startChapter();
    }
    else{
      // The mode must be set before the record is picked below, because it decides between record
      // 1 and record 2.
      this.gameRecords.state.isHardMode = this.gameState.redraw;

      this.gameRecords.reset();

      byte[] temp = null;
      if(this.gameRecords.state.isHardMode){
        temp = ResourceLoader.loadRecord(1);
      }
      else{
        temp = ResourceLoader.loadRecord(2);
      }

      // When loadRecord returns null nothing is read and the profile stays as reset left it.
      if(temp != null){
        // The value readState returns is the position in temp from which session.timers.length
        // bytes are copied into timers.data; for example a return of 40 means the timer bytes
        // start at index 40.
        int tempInt0 = this.gameRecords.state.readState(temp, 0);

        ResourceLoader.copyBytes(temp, this.gameRecords.session.timers.data,
            tempInt0, this.gameRecords.session.timers.length);
      }

      // Chapter 9 with difficulty other than 4 goes to screen 1; difficulty 4 goes to screen 4
      // whatever the chapter; everything else goes to screen 1. Example: chapter 3, difficulty 4
      // gives setCurrent(4); chapter 3, difficulty 2 gives setCurrent(1).
      if(this.gameRecords.player.chapter == 9 && this.gameRecords.state.difficulty != 4){
        this.gameRecords.player.chapter = 9;
        this.gameCanvas.setCurrent(1);
      }
      else{
        if(this.gameRecords.state.difficulty == 4){
          this.gameCanvas.setCurrent(4);
        }
        else{
          this.gameCanvas.setCurrent(1);
        }
      }
    }

    // Runs after either branch, so event 83 is triggered only once the screen has already been
    // chosen.
    if(this.gameState.paused){
      this.canvasInput.trigger(83, 0);
    }
  }

  /**
   * Runs enterGame and then forces isHardMode true, overriding the value enterGame copied from
   * gameState.redraw; handleKeyState3, 4 and 5 use it where hard mode has to survive that copy.
   */
  private void enterGameLoaded(boolean arg){
    this.enterGame(arg);

    this.gameRecords.state.isHardMode = true;
  }

  /**
   * Draws the sprite layers for the inventory checkpoint's cell, then configures sound from the
   * music flag and lays out the menu for the screen height.
   */
  public final void enterState0(){
    SpriteManager spriteManager = this.textRenderer;
    Menu menu = this.gameState.menuState;
    Checkpoint checkpoint = this.gameState.inventory;

    Menu localMenu = menu;
    SpriteManager localSprites = spriteManager;

    // Both bounds guard the lookups: kind must be below spriteCount and state below the length of
    // the row findRow returns, otherwise no layer is drawn at all.
    if(checkpoint.kind < localMenu.spriteCount){
      int i = localSprites.findRow(localMenu, checkpoint);
      if(checkpoint.state < localMenu.rowLengths[i]){
        short j = checkpoint.kind;
        short k = checkpoint.state;

        short m = j;
        short n = k;

        Menu localMenu1 = localMenu;
        SpriteManager localSprites1 = localSprites;

        // Origin and clip values are read once before the loop so every layer's paint starts from
        // the same base rather than from what the previous layer set.
        int i1 = localSprites.graphics.state.originX;
        int i2 = localSprites1.graphics.state.originY;
        int i3 = localSprites1.graphics.state.clipMode;
        int i4 = localSprites1.graphics.state.clipFlags;

        // A negative findCell result skips the whole layer loop; a negative findLayer result skips
        // only that layer.
        int i5 = localSprites1.findCell(localMenu1, m, n);
        if(i5 >= 0){
          byte b = localMenu1.layerCounts[i5];

          for(int i6 = 0; i6 < b; i6++){
            int i7 = localSprites1.findLayer(localMenu1, m, n, i6);

            if(i7 >= 0){
              localSprites1.sprites.select(localMenu1.spriteIds[i7]);
              // Depth is originY plus the layer's own depth. Example: originY 10 and layer depth 2
              // give 12, so 32 is ORed into clipFlags (flags 4 become 36); originY 10 and depth
              // -12 give -2 and the flags are used unchanged.
              localSprites1.graphics.setDepth(i2 + localMenu1.depths[i7]);
              // layers above depth zero get the extra 0x20 flag
              if((i2 + localMenu1.depths[i7]) > 0){
                localSprites1.graphics.setPaint(i1, i3, i4 | 32);
              }
              else{
                localSprites1.graphics.setPaint(i1, i3, i4);
              }
            }
          }
        }
      }
    }

    // renderState8 and renderState12 draw a bar 136*cursor/10 pixels wide, so zeroing cursor here
    // makes that bar start empty.
    this.gameState.cursor = 0;

    // With music playing, settings slots 0 and 1 become 5 and 1 and track 0 is played from start
    // time 0; otherwise both slots become 0.
    if(GameScreen.musicPlaying){
      this.options.settings.slots[0].value = 5;
      this.options.settings.slots[1].value = 1;
      // the sound prompt's answer is applied (the title entry applied the saved volume before)
      this.options.applySettings();
      this.gameScreenMenu.playback.startTime = 0;
      this.gameScreenMenu.play(0, true);
    }
    else{
      this.options.settings.slots[0].value = 0;
      this.options.settings.slots[1].value = 0;
      // sound off at the prompt: no music in play either
      this.options.applySettings();
    }

    // screenHeight below 320 selects layout variant 3, anything taller variant 0; enterState1
    // makes the same split with 5 and 2.
    if(GameScreen2.screenHeight < 320){
      SpriteManager.layout(this.gameState.menuState, this.gameState.inventory, 3);
    }
    else{
      SpriteManager.layout(this.gameState.menuState, this.gameState.inventory, 0);
    }
  }

  /**
   * Only key -5 acts, pushing entry 1 onto context 6, yet every key is reported as handled.
   */
  public final boolean handleKeyState0(KeyEvent e){
    if(e.value == -5){
      this.canvasInput.pushMenu(6, this.gameState.menuContext, 1);
    }

    return true;
  }

  /**
   * The image array is created only once, so an image whose load throws stays null in it and is
   * never retried.
   */
  public final void enterState1(){
    if(this.logoImages == null){
      this.logoImages = new Image[2];

      for(int i0 = 0; i0 < this.logoImages.length; i0++){
        try{
          this.logoImages[i0] =
              Image.createImage((new StringBuffer("/logo/more")).
                  append(i0).append(".png").toString());
        }
        catch(IOException ex0){
          ex0.printStackTrace();
        }

      }
    }

    if(GameScreen2.screenHeight < 320){
      SpriteManager.layout(this.gameState.menuState, this.gameState.inventory, 5);
    }
    else{
      SpriteManager.layout(this.gameState.menuState, this.gameState.inventory, 2);
    }

  }

  /**
   * Maps a selection index 0 to 5 to a text id; any other value, negative ones included, falls
   * back to the id for 0.
   */
  public static int getMenuTextId(int arg){
    int index;

    switch(arg){
      case 0:
      {
        index = 1555;

        break;
      }
      case 1:
      {
        index = 1968;

        break;
      }
      case 2:
      {
        index = 1556;

        break;
      }
      case 3:
      {
        index = 1557;

        break;
      }
      case 4:
      {
        index = 1553;

        break;
      }
      case 5:
      {
        index = 1558;

        break;
      }
      default:
      {
        index = 1555;

        break;
      }

    }

    return index;
  }

  /**
   * Resets the graphics state first so earlier paint does not carry over, then draws string 1554
   * at (arg0, arg1); arg2 picks paint flags 2112 with last drawText argument 0, or flags 64 with
   * argument 2.
   */
  public final void drawOptionBar(int arg0, int arg1, boolean arg2){
    this.canvasGraphics.reset();

    if(arg2){
      this.canvasGraphics.setPaint(0, 32, 2112);

      this.canvasInput.drawText(arg0, arg1, 0, 0,
          this.stringStack.getString(1554), 0, 0, 0);
    }
    else{
      this.canvasGraphics.setPaint(0, 32, 64);

      this.canvasInput.drawText(arg0, arg1, 0, 0,
          this.stringStack.getString(1554), 0, 0, 2);
    }
  }

  /**
   * Confirm (-5 or 53, the Canvas KEY_NUM5 code) runs doCommand on selections[1] and is the only
   * case returning true; -4/54 (KEY_NUM6) and -3/52 (KEY_NUM4) step that selection over 6 entries
   * with true and false respectively.
   */
  public final boolean handleKeyState1(KeyEvent arg){
    int key = arg.value;

    if(key == 0){
      return false;
    }

    boolean returnValue = false;

    switch(key){
      case -5:
      case 53:
      {
        this.doCommand(this.gameState.selections[1].value);

        returnValue = true;

        break;
      }
      case -4:
      case 54:
      {
        Renderer.stepOption(this.gameState.selections[1], 6, true);

        break;
      }
      case -3:
      case 52:
      {
        Renderer.stepOption(this.gameState.selections[1], 6, false);

        break;
      }
      default:
      {
        returnValue = false;
      }
    }

    return returnValue;
  }

  /**
   * Selection 0 starts the stored game when save data exists and otherwise switches to menu 3; 1
   * starts a fresh game when there is no save data and otherwise asks through menu 4; 2 marks hard
   * mode and switches to menu 5. Both the -4/-3 and the -2/-1 key pairs step the same 3-entry
   * selection, and only the three confirm branches return true.
   */
  public final boolean handleKeyState2(KeyEvent arg){
    int k = arg.value;

    if(k == 0){
      return false;
    }

    boolean returnValue = false;

    switch(k){
      case -7:
      {
        this.canvasInput.popMenu(6, this.gameState.menuContext);

        break;
      }
      case -5:
      case 53:
      {
        switch(this.gameState.selections[2].value){
          case 0:
          {
            this.gameState.redraw = false;

            this.gameRecords.state.isHardMode = false;

            if(!this.gameRecords.hasSaveData()){
              this.canvasInput.switchMenu(6, this.gameState.menuContext, 3);
            }
            else{
              this.enterGame(false);

              // enterGame recopied isHardMode from redraw, which was just cleared, so this keeps
              // normal mode explicit after the load.
              this.gameRecords.state.isHardMode = false;
            }

            return true;
          }
          case 1:
          {
            // a normal-mode game, also after the hell-mode choice was refused
            this.gameState.redraw = false;
            this.gameRecords.state.isHardMode = false;

            if(!this.gameRecords.hasSaveData()){
              // The menu is popped before the game starts so enterGame's screen change is not left
              // under an open menu entry.
              this.canvasInput.popMenu(6, this.gameState.menuContext);
              this.enterGame(true);
            }
            else{
              this.gameState.redraw = false;

              this.gameRecords.state.isHardMode = false;

              this.canvasInput.switchMenu(6, this.gameState.menuContext, 4);
            }

            return true;
          }
          case 2:
          {
            this.gameState.redraw = true;

            this.gameRecords.state.isHardMode = true;

            this.canvasInput.switchMenu(6, this.gameState.menuContext, 5);

            return true;
          }
          default:
          {
            returnValue = false;

            break;
          }
        }

        break;
      }
      case -4:
      case 54:
      {
        Renderer.stepSelection(this.gameState.selections[2], 3, true);

        break;
      }
      case -3:
      case 52:
      {
        Renderer.stepSelection(this.gameState.selections[2], 3, false);

        break;
      }
      case -2:
      case 56:
      {
        Renderer.stepSelection(this.gameState.selections[2], 3, true);

        break;
      }
      case -1:
      case 50:
      {
        Renderer.stepSelection(this.gameState.selections[2], 3, false);

        break;
      }
      default:
      {
        returnValue = false;

        break;
      }

    }

    return returnValue;
  }

  /**
   * Value 0 clears hard mode and switches to menu 2; 1 requests exit; 2 stops the music and pauses
   * the Engine before menu 15, and handleKeyState15's back key undoes both; 3 and 4 open menu 16,
   * with 4 also opening saveDialog page 14; 5 opens menu 19. Other values do nothing.
   */
  private void doCommand(int arg){
    switch(arg){
      case 0:
      {
        this.gameState.redraw = false;

        this.gameRecords.state.isHardMode = false;

        this.canvasInput.switchMenu(6, this.gameState.menuContext, 2);

        break;
      }
      case 1:
      {
        GameScreen2.exitRequested = true;

        break;
      }
      case 2:
      {
        this.gameScreenMenu.stop();

        Engine.paused = true;

        this.canvasInput.switchMenu(6, this.gameState.menuContext, 15);

        break;
      }
      case 3:
      {
        this.canvasInput.switchMenu(6, this.gameState.menuContext, 16);

        break;
      }
      case 4:
      {
        this.canvasInput.switchMenu(6, this.gameState.menuContext, 16);

        this.saveDialog.open(14);

        break;
      }
      case 5:
      {
        this.canvasInput.switchMenu(6, this.gameState.menuContext, 19);

        break;
      }
    }
  }

  /**
   * Maps 0 to 2 to text ids; any other value falls back to the id for 0.
   */
  public static int getHintTextId(int arg){
    int index;

    switch(arg){
      case 0:
      {
        index = 1559;

        break;
      }
      case 1:
      {
        index = 1560;

        break;
      }
      case 2:
      {
        index = 1561;

        break;
      }
      default:
      {
        index = 1559;

        break;
      }

    }

    return index;
  }

  /**
   * Confirm always pops the dialog, and only choice 0 starts a fresh game, through enterGameLoaded
   * when redraw is set; other keys go to the dialog. True is returned only when a game was
   * started.
   */
  public final boolean handleKeyState3(KeyEvent arg){
    int k = arg.value;

    if(k == 0){
      return false;
    }

    boolean returnValue = false;

    switch(k){
      case -7:
      {
        this.canvasInput.popMenu(6, this.gameState.menuContext);

        break;
      }
      case -5:
      case 53:
      {
        this.canvasInput.popMenu(6, this.gameState.menuContext);

        if(this.gameState.dialog.choice.value == 0){
          if(this.gameState.redraw){
            this.enterGameLoaded(true);
          }
          else{
            this.enterGame(true);
          }

          return true;
        }

        break;
      }
      default:
      {
        this.canvasInput.handleKey(this.gameState.dialog, arg);
      }
    }

    return returnValue;
  }

  /**
   * Same flow as handleKeyState3, except the hard-mode test reads the profile's isHardMode instead
   * of redraw.
   */
  public final boolean handleKeyState4(KeyEvent arg){
    int k = arg.value;

    if(k == 0){
      return false;
    }

    boolean returnValue = false;

    switch(k){
      case -7:
      {
        this.canvasInput.popMenu(6, this.gameState.menuContext);

        break;
      }
      case -5:
      case 53:
      {
        this.canvasInput.popMenu(6, this.gameState.menuContext);

        if(this.gameState.dialog.choice.value == 0){
          if(this.gameRecords.state.isHardMode){
            this.enterGameLoaded(true);
          }
          else{
            this.enterGame(true);
          }

          // Zeroed only on this path and after enterGame, so the freshly built profile starts with
          // an empty tracker.
          this.gameRecords.state.tracker.count = 0;

          return true;
        }

        break;
      }
      default:
      {
        this.canvasInput.handleKey(this.gameState.dialog, arg);
      }
    }

    return returnValue;
  }

  /**
   * Confirm pops the dialog and acts only when projectileCount is non-zero: choice 0 switches to
   * menu 4; any other choice continues the stored game with hard mode forced, or falls back to
   * menu 3 without save data. Only the stored-game path returns true.
   */
  public final boolean handleKeyState5(KeyEvent arg){
    int k = arg.value;

    if(k == 0){
      return false;
    }

    boolean returnValue = false;

    switch(k){
      case -7:
      {
        this.canvasInput.popMenu(6, this.gameState.menuContext);

        break;
      }
      case -5:
      case 53:
      {
        this.canvasInput.popMenu(6, this.gameState.menuContext);

        // normal mode cleared (the count SceneController checks when it opens this dialog)
        if(this.gameRecords.player.projectileCount != 0){
          if(this.gameState.dialog.choice.value == 0){
            this.canvasInput.switchMenu(6, this.gameState.menuContext, 4);
          }
          else{
            if(this.gameRecords.hasSaveData()){
              this.enterGameLoaded(false);

              return true;
            }
            else{
              this.canvasInput.switchMenu(6, this.gameState.menuContext, 3);
            }
          }
        }
        break;
      }
      default:
      {
        this.canvasInput.handleKey(this.gameState.dialog, arg);
      }
    }

    return returnValue;
  }

  /**
   * Loads exit.png plus /logo/00.png and /logo/01.png only while exitLogo is null, so after a back
   * key in state 6 or 19 the images are loaded again on the next entry.
   */
  public final void enterState6(){
    if(this.exitLogo == null){
      try{
        this.exitLogo = Image.createImage("/logo/exit.png");
        this.exitFrames = new Image[2];

        for(int i0 = 0; i0 < this.exitFrames.length; i0++){
          this.exitFrames[i0] =
              Image.createImage((new StringBuffer("/logo/0")).append(i0).
                  append(".png").toString());
        }
      }
      catch(IOException ex0){
        ex0.printStackTrace();
      }
    }
  }

  /**
   * -7 pops the menu and releases the exit images, and -6 sets GameScreen2.exitRequested; the
   * method returns false for every key.
   */
  public final boolean handleKeyState6(KeyEvent arg){
    int k = arg.value;

    if(k == 0){
      return false;
    }

    boolean returnValue = false;

    switch(k){
      case -7:
      {
        this.canvasInput.popMenu(6, this.gameState.menuContext);

        this.exitLogo = null;
        this.exitFrames = null;

        break;
      }
      case -6:
      {
        GameScreen2.exitRequested = true;

        break;
      }
      default:
      {
        returnValue = false;

        break;
      }

    }

    return returnValue;
  }

  /**
   * Confirm pops the dialog and, for choice 0 only, switches to menu 8; false is returned for
   * every key.
   */
  public final boolean handleKeyState7(KeyEvent arg){
    int k = arg.value;

    if(k == 0){
      return false;
    }

    boolean returnValue = false;

    switch(k){
      case -7:
      {
        this.canvasInput.popMenu(6, this.gameState.menuContext);

        break;
      }
      case -5:
      case 53:
      {
        this.canvasInput.popMenu(6, this.gameState.menuContext);

        if(this.gameState.dialog.choice.value == 0){
          this.canvasInput.switchMenu(6, this.gameState.menuContext, 8);
        }

        break;
      }
      default:
      {
        this.canvasInput.handleKey(this.gameState.dialog, arg);
      }
    }

    return returnValue;
  }

  /**
   * The dialog is centred on the canvas offset, then a progress bar is drawn: a 138x6 frame
   * starting at offsetX-69 and a fill inset by one pixel, 136*cursor/10 wide. Example: cursor 3
   * gives 408/10 = 40 pixels, and cursor 10 fills all 136.
   */
  public final void renderState8(){
    this.canvasInput.drawDialog(this.gameState.dialog,
        (this.gameCanvas.offsetX - (this.gameState.dialog).width / 2),
        (this.gameCanvas.offsetY - (this.gameState.dialog).height / 2));

    this.textPanel.setColor(Graphics2.rgb(255, 255, 255));

    this.textPanel.setAlpha(130);

    this.canvasGraphics.setPaint(0, 0, 16);
    this.canvasGraphics.fillRect(((this.gameCanvas.offsetX - 69)),
        this.gameCanvas.offsetY, 138, 6);

    this.canvasGraphics.setPaint(Graphics2.rgb(146, 109, 255), 0, 16);
    this.canvasGraphics.fillRect(((this.gameCanvas.offsetX - 69) + 1),
        (this.gameCanvas.offsetY + 1),
        (136 * this.gameState.cursor) / 10, 4);

  }

  /**
   * Rows are 17 high and 19 apart, starting at offsetY-49; each has a 19-wide box at offsetX-73
   * and a 116-wide box at offsetX-50, both highlighted when the row's list index equals
   * listView.selectedItem.value.
   */
  public final void renderState9(){
    int y;
    int y0;

    y = this.gameCanvas.offsetY - 59 + 10;

    y0 = this.gameCanvas.offsetX - 71;

    this.canvasInput.drawBackground();

    this.textPanel.setColor(Graphics2.rgb(182, 219, 85));

    this.textPanel.drawString(this.gameCanvas.offsetX - 70,
        this.gameCanvas.offsetY - 75, "", 0, 1);

    this.textPanel.drawString(this.gameCanvas.offsetX - 10,
        this.gameCanvas.offsetY - 75, "", 0, 1);

    this.canvasGraphics.setPaint(Graphics2.rgb(72, 76, 149), 0, 16);
    this.canvasGraphics.fillRect(this.gameCanvas.offsetX - 71,
        this.gameCanvas.offsetY - 64 + 5, 142, 1);
    this.canvasGraphics.setPaint(0, 0, 16);
    this.canvasGraphics.fillRect(this.gameCanvas.offsetX - 71,
        this.gameCanvas.offsetY - 63 + 5, 142, 1);

    this.canvasInput.drawScrollBar(this.gameState.scrollBar,
        this.gameCanvas.offsetX + 70, y);

    // The list index starts at listView.top, so the rows drawn are top to top+visible-1; for
    // example top 4 with visible 5 draws indexes 4 to 8.
    int firstLevel =
        this.gameState.listView.top;

    for(int currentLevel = 0; currentLevel <
        this.gameState.listView.visible; currentLevel++){

      this.canvasInput.drawBox(y0 - 2, y, 19, 17,
          (this.gameState.listView.selectedItem.value == firstLevel ? 0 :
              1),
          false);
      this.canvasInput.drawBox(y0 + 21, y, 116, 17,
          (this.gameState.listView.selectedItem.value == firstLevel ? 0 :
              1),
          (this.gameState.listView.selectedItem.value == firstLevel));

      // Bounds 139 wide span both boxes and are stored by screen row, not list index, so rowItems
      // needs at least visible entries.
      Dice.setBounds(this.gameState.rowItems[currentLevel], y0 - 2, y, 139, 17);

      // Unselected rows other than index 0 get the dark text colour; the selected row and index 0
      // are drawn in white.
      if((this.gameState.listView.selectedItem.value != firstLevel) &&
          (firstLevel != 0)){
        this.textPanel.setColor(Graphics2.rgb(31, 33, 63));
      }
      else{
        this.textPanel.setColor(Graphics2.rgb(255, 255, 255));
      }

      // Index 0 draws an empty string at y0+130, while other indexes draw their decimal number at
      // y0+7.
      if(firstLevel == 0){

        this.textPanel.drawString(y0 + 130, y + 3, "",
            2, 1);
      }
      else{
        this.textPanel.drawString(y0 + 7,
            y + 3, (new StringBuffer()).
            append(firstLevel).toString(), 1, 1);
      }

      y += 19;
      firstLevel++;
    }

  }

  /**
   * Confirm switches to menu 14 only when selections[9] is 0. Other keys go to listView and
   * scrollBar, after which selections[9] refers to the same object as listView.selectedItem and
   * selectionOffsets[9] keeps top, which renderState14 and a later visit both read.
   */
  public final boolean handleKeyState9(KeyEvent arg){
    int k = arg.value;

    if(k == 0){
      return false;
    }

    boolean returnValue = false;

    switch(k){
      case -7:
      {
        this.canvasInput.popMenu(6, this.gameState.menuContext);

        break;
      }
      case -5:
      case 53:
      {
        if(this.gameState.selections[9].value == 0){
          this.canvasInput.switchMenu(6, this.gameState.menuContext, 14);
        }

        break;
      }
      default:
      {
        this.canvasInput.handleKey(this.gameState.listView, arg);
        this.canvasInput.handleKey(this.gameState.scrollBar, arg);
        this.gameState.selections[9] =
            this.gameState.listView.selectedItem;
        this.gameState.selectionOffsets[9] =
            this.gameState.listView.top;
      }
    }

    return returnValue;
  }

  /**
   * -7, -5 and 53 all pop the menu; false is returned for every key.
   */
  public final boolean handleKeyState10(KeyEvent arg){
    int k = arg.value;

    if(k == 0){
      return false;
    }

    boolean returnValue = false;

    switch(k){
      case -7:
      case -5:
      case 53:
      {
        this.canvasInput.popMenu(6, this.gameState.menuContext);

        break;
      }
    }

    return returnValue;
  }

  /**
   * Uses the same row origin and spacing as renderState9, but with a 40-wide and a 96-wide box per
   * row, all drawn unhighlighted, and no scroll bar.
   */
  public final void renderState11(){
    int y;
    int y0;

    y = this.gameCanvas.offsetY - 59 + 10;

    y0 = this.gameCanvas.offsetX - 71;

    this.canvasInput.drawDialog(this.gameState.dialog,
        (this.gameCanvas.offsetX - (this.gameState.dialog).width / 2),
        (this.gameCanvas.offsetY - (this.gameState.dialog).height / 2));

    this.textPanel.setColor(Graphics2.rgb(182, 219, 85));

    this.textPanel.drawString(this.gameCanvas.offsetX - 70,
        this.gameCanvas.offsetY - 75, "", 0, 1);

    this.textPanel.drawString(this.gameCanvas.offsetX - 15,
        this.gameCanvas.offsetY - 75, "", 0, 1);

    this.canvasGraphics.setPaint(Graphics2.rgb(72, 76, 149), 0, 16);
    this.canvasGraphics.fillRect(this.gameCanvas.offsetX - 71,
        this.gameCanvas.offsetY - 64 + 5, 142, 1);
    this.canvasGraphics.setPaint(0, 0, 16);
    this.canvasGraphics.fillRect(this.gameCanvas.offsetX - 71,
        this.gameCanvas.offsetY - 63 + 5, 142, 1);

    int currentLevel = 0;

    for(; currentLevel < this.gameState.listView.visible;
      currentLevel++){
      String levelLabel = "";
      String scoreText = "";

      this.canvasInput.drawBox(y0 - 2, y, 40, 17, 0, false);
      this.canvasInput.drawBox(y0 + 40, y, 96, 17, 0, false);

      this.textPanel.setColor(Graphics2.rgb(255, 255, 255));

      this.textPanel.drawString(y0 + 35, y + 3, levelLabel, 2, 1);
      this.textPanel.drawString(y0 + 125, y + 3, scoreText, 2, 1);

      y += 19;
    }

  }

  /**
   * Back and confirm both pop and then switch to menu 13; other keys move the list as in state 9
   * and store the result in slot 11.
   */
  public final boolean handleKeyState11(KeyEvent arg){
    int k = arg.value;

    if(k == 0){
      return false;
    }

    boolean returnValue = false;

    switch(k){
      case -7:
      case -5:
      case 53:
      {
        this.canvasInput.popMenu(6, this.gameState.menuContext);
        this.canvasInput.switchMenu(6, this.gameState.menuContext, 13);

        break;
      }
      default:
      {
        this.canvasInput.handleKey(this.gameState.listView, arg);
        this.canvasInput.handleKey(this.gameState.scrollBar, arg);
        this.gameState.selections[11] =
            this.gameState.listView.selectedItem;
        this.gameState.selectionOffsets[11] =
            this.gameState.listView.top;
      }
    }

    return returnValue;
  }

  /**
   * Draws the same progress bar as renderState8, over the plain background instead of a dialog.
   */
  public final void renderState12(){
    this.canvasInput.drawBackground();
    this.textPanel.setColor(Graphics2.rgb(255, 255, 255));
    this.textPanel.setAlpha(130);
    this.canvasGraphics.setPaint(0, 0, 16);
    this.canvasGraphics.fillRect((this.gameCanvas.offsetX - 69),
        this.gameCanvas.offsetY, 138, 6);
    this.canvasGraphics.setPaint(Graphics2.rgb(146, 109, 255), 0, 16);
    this.canvasGraphics.fillRect(((this.gameCanvas.offsetX - 69) + 1),
        (this.gameCanvas.offsetY + 1),
        ((136 * this.gameState.cursor) / 10), 4);

  }

  /**
   * Shows the currency label above a 51x13 coin box at offsetX-25, with player.coins drawn at
   * offsetX+20.
   */
  public final void renderState13(){
    this.canvasInput.drawDialog(this.gameState.dialog,
        (this.gameCanvas.offsetX - (this.gameState.dialog).width / 2),
        (this.gameCanvas.offsetY - (this.gameState.dialog).height / 2));

    this.textPanel.setAlpha(120);
    this.textPanel.setColor(Graphics2.rgb(182, 219, 85));

    this.textPanel.drawString(this.gameCanvas.offsetX,
        this.gameCanvas.offsetY - 15, this.fontPack.currencyLabel, 1, 0);
    this.canvasInput.drawCoinBox(this.gameCanvas.offsetX - 25,
        this.gameCanvas.offsetY - 3 + 10, 51, 13);
    this.canvasGraphics.setPaint(Graphics2.rgb(255, 255, 255), 0, 16);
    this.canvasInput.drawAmount(this.gameCanvas.offsetX + 20,
        this.gameCanvas.offsetY + 10,
        this.gameRecords.player.coins);
  }

  /**
   * Only confirm pops; there is no back-key case, and false is returned for every key.
   */
  public final boolean handleKeyState13(KeyEvent arg){
    int k = arg.value;

    if(k == 0){
      return false;
    }

    boolean returnValue = false;

    switch(k) {


      case -5:
      case 53:

        this.canvasInput.popMenu(6, this.gameState.menuContext);

        break;

    }

    return returnValue;
  }

  /**
   * What is drawn depends on selections[9].value as left by handleKeyState9: 0 draws one line at
   * offsetY+15, any other value draws a line at offsetY-25 and another at offsetY+15.
   */
  public final void renderState14(){
    String s1 = "";

    this.canvasInput.drawBackground();

    this.textPanel.setColor(Graphics2.rgb(182, 219, 85));

    this.canvasGraphics.setPaint(Graphics2.rgb(72, 76, 149), 0, 16);
    this.canvasGraphics.fillRect(this.gameCanvas.offsetX - 71,
        this.gameCanvas.offsetY - 64 + 5, 142, 1);
    this.canvasGraphics.setPaint(0, 0, 16);
    this.canvasGraphics.fillRect(this.gameCanvas.offsetX - 71,
        this.gameCanvas.offsetY - 63 + 5, 142, 1);

    this.textPanel.setColor(Graphics2.rgb(182, 219, 85));

    this.textPanel.drawString(this.gameCanvas.offsetX,
        this.gameCanvas.offsetY - 75, "", 1, 1);

    this.textPanel.drawString(this.gameCanvas.offsetX,
        this.gameCanvas.offsetY - 40, "", 1, 1);

    this.textPanel.drawString(this.gameCanvas.offsetX,
        this.gameCanvas.offsetY, "\ucd1d \uc810\uc218", 1, 1);

    this.textPanel.setColor(Graphics2.rgb(255, 255, 255));

    String s2 = "";
    if(this.gameState.selections[9].value ==
        0){

      this.textPanel.drawString(this.gameCanvas.offsetX,
          this.gameCanvas.offsetY + 15, s1, 1, 1);
    }
    else{
      this.textPanel.drawString(this.gameCanvas.offsetX,
          this.gameCanvas.offsetY - 40 + 15, s2, 1, 1);

      this.textPanel.drawString(this.gameCanvas.offsetX,
          this.gameCanvas.offsetY + 15, "", 1, 1);
    }

    // x is offsetX minus half of buttons[0].width, and the y expression works out to offsetY+60.
    this.canvasInput.drawImage(this.gameState.dialog.frames[0],
        (this.gameCanvas.offsetX - this.gameState.dialog.buttons[0].
        width / 2),
        (this.gameCanvas.offsetY - 30 + 30 + 30 + 30),
        true);

  }

  public final boolean handleKeyState14(KeyEvent arg){
    int k = arg.value;

    if(k == 0){
      return false;
    }

    boolean returnValue = false;

    switch(k) {


      case -5:
      case 53:

        this.canvasInput.popMenu(6, this.gameState.menuContext);

        break;

    }

    return returnValue;
  }

  public final void renderState15(int arg){
    this.canvasInput.drawBackground();

    this.textPanel.setColor(Graphics2.rgb(255, 255, 255));

    this.textPanel.drawString(this.gameCanvas.offsetX,
        this.gameCanvas.offsetY - 70, "\u6e38\u620f\u8bbe\u5b9a", 4, 0);

    this.options.drawOptions();
  }

  /**
   * -7 pops the menu; every other key goes to saveDialog.handleKey and its result is returned.
   */
  public final boolean handleKeyState16(KeyEvent arg){
    int k = arg.value;

    if(k == 0){
      return false;
    }

    boolean returnValue = false;

    switch(k) {


      case -7:

        this.canvasInput.popMenu(6, this.gameState.menuContext);

        break;

      default:

        returnValue = this.saveDialog.handleKey(arg);

        break;

    }

    return returnValue;
  }

  /**
   * The back key reverses doCommand case 2: the settings are applied and stored, music track 0 is
   * resumed, Engine.paused is cleared and then the menu is popped. Other keys go to
   * options.handleKey, whose result is returned.
   */
  public final boolean handleKeyState15(KeyEvent arg){
    int k = arg.value;

    if(k == 0){
      return false;
    }

    boolean returnValue = false;

    switch(k){
      case -7:
      {
        this.options.applySettings();
        // keep the changed settings in IAD2_3_0 for the next start (the map and the menu save them too)
        this.options.saveSettings();

        this.gameScreenMenu.resume(0, true);

        Engine.paused = false;

        this.canvasInput.popMenu(6, this.gameState.menuContext);

        break;
      }
      default:
      {
        returnValue = this.options.handleKey(arg);
      }
    }

    return returnValue;
  }

  /**
   * Confirm pops the dialog and calls GameScreen2.quit only for choice 0; false is returned for
   * every key.
   */
  public final boolean handleKeyState17(KeyEvent arg){
    int k = arg.value;

    if(k == 0){
      return false;
    }

    boolean returnValue = false;

    switch(k){
      case -7:
      {
        this.canvasInput.popMenu(6, this.gameState.menuContext);

        break;
      }
      case -5:
      case 53:
      {
        this.canvasInput.popMenu(6, this.gameState.menuContext);

        if(this.gameState.dialog.choice.value == 0){

          GameScreen2.quit();
        }
        break;
      }
      default:
      {
        this.canvasInput.handleKey(this.gameState.dialog, arg);
      }
    }

    return returnValue;
  }

  /**
   * Unlike the other handlers there is no early return for key 0, which reaches the default case
   * and returns false anyway. -7 pops and releases the exit images, and -6 calls GameScreen2.quit
   * directly.
   */
  public final boolean handleKeyState19(KeyEvent arg){
    int k = arg.value;

    boolean returnValue = false;

    switch(k){
      case -7:
      {
        this.canvasInput.popMenu(6, this.gameState.menuContext);

        this.exitLogo = null;
        this.exitFrames = null;

        break;
      }
      case -6:
      {

        GameScreen2.quit();

        break;
      }
      default:
      {
        returnValue = false;
      }
    }

    return returnValue;
  }

  /**
   * Loads like enterState6 but with four frames, /logo/00.png to /logo/03.png. Since both methods
   * test exitLogo, whichever runs first fixes the frame array size until a back key clears it.
   */
  public final void enterState19(){
    if(this.exitLogo == null){
      try{
        this.exitLogo = Image.createImage("/logo/exit.png");
        this.exitFrames = new Image[4];

        for(int i0 = 0; i0 < this.exitFrames.length; i0++){
          this.exitFrames[i0] =
              Image.createImage((new StringBuffer("/logo/0")).append(i0).
                  append(".png").toString());
        }
      }
      catch(IOException ex0){
        ex0.printStackTrace();
      }
    }
  }

  /**
   * Confirm pops the menu and other keys go to the dialog; false is returned in every case.
   */
  public final boolean handleKeyState18(KeyEvent arg){
    int k = arg.value;

    if(k == 0){
      return false;
    }

    switch(k) {


      case -5:
      case 53:

        this.canvasInput.popMenu(6, this.gameState.menuContext);

        break;
      default:

        this.canvasInput.handleKey(this.gameState.dialog, arg);


    }

    return false;
  }

}
// CLASS END
