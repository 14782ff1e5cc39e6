/*
 * Parses .sp1 sprite text files into a Menu's flat arrays, then animates and draws them through
 * Graphics2. A Menu holds sprites, each a run of frames, and each frame owns runs of collision
 * boxes and drawable parts; all of these sit back to back and are found through start and count
 * arrays. A Checkpoint carries one animated instance: kind is the sprite, state the frame,
 * frameTicks the calls spent on that frame and nextSprite a pending switch. resources must be set
 * before load, and spriteSheet and renderer before any drawing.
 */
import java.io.UnsupportedEncodingException;

public final class SpriteManager {

    /**
     * load reads each .sp1 file through readResource; a null result makes load return with nothing
     * parsed.
     */
    public ResourceLoader resources;
    
    /**
     * Target of all drawing; drawFrame and drawCursorMarker save its state fields first and set
     * them back when done.
     */
    public Graphics2 spriteSheet;
    /**
     * drawFrame asks it for each part's image by the part's frame id.
     */
    public CollisionMap renderer;
    // MainScreen's name for spriteSheet (set with it in GameScreen2's wiring)
    public Graphics2 graphics;
    // MainScreen's name for renderer (set with it in GameScreen2's wiring)
    public CollisionMap sprites;
    
    public GameScreen2 game;

    public SpriteManager() {
        game = GameScreen2.instance;
    }

    /**
     * Does nothing for a Menu already marked loaded; call clearSpriteData(Menu) first to load it
     * again. The file name is the id plus .sp1, so id 12 reads 12.sp1.
     */
    public final void load(int spriteId, Menu spriteData) {
        if (spriteData.loaded) return;
        
        String fileName = new StringBuffer().append(spriteId).append(".sp1").toString();
        byte[] fileData;
        
        if ((fileData = resources.readResource(fileName)) == null) return;
        
        String content = null;
        try {
            // The file is decoded as GBK text, and every field sits on its own line as one decimal
            // integer.
            content = new String(fileData, 0, fileData.length, "gbk");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        
        int tokenCount = 0;
        int tokenIndex = 0;
        int charCount = 0;
        int lineLen = 0;
        int lineIndex = 0;
        int fieldIndex = 0;
        
        // Both arrays are sized to the whole text, which is enough because there cannot be more
        // characters or lines than that.
        int[] tokenStarts = new int[content.length()];
        int[] tokenLengths = new int[content.length()];
        
        // Collect the position of every non-newline character and the length of each non-empty line
        for (int i = 0; i < content.length(); i++) {
            // For example, "3\n\n12\n" gives tokenStarts 0, 3, 4 and tokenLengths 1, 2; the blank
            // line adds nothing because lineIndex is still 0 when its newline is reached.
            if (content.substring(i, i + 1).equals("\n")) {
                if (lineIndex == 0) {
                    tokenLengths[tokenCount] = lineIndex;
                } else {
                    tokenLengths[tokenCount] = charCount;
                    charCount = 0;
                    lineIndex = 0;
                    tokenCount++;
                }
            } else {
                tokenStarts[lineLen] = i;
                lineLen++;
                charCount++;
                lineIndex++;
            }
        }
        // A last line with no trailing newline still gets its length.
        if (lineIndex != 0) {
            tokenLengths[tokenCount] = charCount;
        }
        
        // The four header lines give the sprite, frame, part and box totals. tokenIndex counts the
        // non-newline characters used so far, so tokenStarts[tokenIndex] is where the next line
        // begins, and fieldIndex picks that line's length; in the example the first field is "3",
        // then tokenIndex 1 finds position 3 and length 2 gives "12".
        spriteData.spriteCount = (short) Integer.parseInt(
            content.substring(tokenStarts[tokenIndex], tokenStarts[tokenIndex] + tokenLengths[fieldIndex])
        );
        tokenIndex += tokenLengths[fieldIndex];
        fieldIndex++;
        
        spriteData.frameCount = (short) Integer.parseInt(
            content.substring(tokenStarts[tokenIndex], tokenStarts[tokenIndex] + tokenLengths[fieldIndex])
        );
        tokenIndex += tokenLengths[fieldIndex];
        fieldIndex++;
        
        spriteData.partCount = (short) Integer.parseInt(
            content.substring(tokenStarts[tokenIndex], tokenStarts[tokenIndex] + tokenLengths[fieldIndex])
        );
        tokenIndex += tokenLengths[fieldIndex];
        fieldIndex++;
        
        spriteData.boxCount = (short) Integer.parseInt(
            content.substring(tokenStarts[tokenIndex], tokenStarts[tokenIndex] + tokenLengths[fieldIndex])
        );
        tokenIndex += tokenLengths[fieldIndex];
        fieldIndex++;
        
        // These are the running positions in the flat frame, box and part arrays; each frame, box
        // and part is stored at the current one.
        int frameOffset = 0;
        int boxOffset = 0;
        int partOffset = 0;
        
        // The arrays are sized from the header totals, so the per-sprite lines must not list more
        // frames, parts or boxes than those totals. With no sprites nothing is allocated, and the
        // Menu is still marked loaded.
        if (spriteData.spriteCount > 0) {
            spriteData.spriteStart = new short[spriteData.spriteCount];
            spriteData.framesPerSprite = new byte[spriteData.spriteCount];
            // MainScreen's name for framesPerSprite
            spriteData.rowLengths = spriteData.framesPerSprite;
            
            if (spriteData.frameCount > 0) {
                spriteData.partStart = new short[spriteData.frameCount];
                spriteData.partsPerFrame = new byte[spriteData.frameCount];
                // MainScreen's name for partsPerFrame
                spriteData.layerCounts = spriteData.partsPerFrame;
                spriteData.boxStart = new short[spriteData.frameCount];
                spriteData.boxesPerFrame = new byte[spriteData.frameCount];
                spriteData.frameDuration = new short[spriteData.frameCount];
            }
            
            if (spriteData.partCount > 0) {
                spriteData.partLayer = new byte[spriteData.partCount];
                // MainScreen's name for partLayer
                spriteData.depths = spriteData.partLayer;
                spriteData.partScaleShift = new byte[spriteData.partCount];
                spriteData.partClipY = new byte[spriteData.partCount];
                spriteData.partClipX = new int[spriteData.partCount];
                spriteData.partFrame = new short[spriteData.partCount];
                // MainScreen's name for partFrame
                spriteData.spriteIds = spriteData.partFrame;
                spriteData.partFlags = new int[spriteData.partCount];
                spriteData.partOffsetX = new short[spriteData.partCount];
                spriteData.partOffsetY = new short[spriteData.partCount];
            }
            
            if (spriteData.boxCount > 0) {
                spriteData.boxKind = new byte[spriteData.boxCount];
                spriteData.boxLeft = new short[spriteData.boxCount];
                spriteData.boxTop = new short[spriteData.boxCount];
                spriteData.boxRight = new short[spriteData.boxCount];
                spriteData.boxBottom = new short[spriteData.boxCount];
            }
            
            // Each sprite has one line with its frame count, followed by each frame in turn.
            for (int spriteIdx = 0; spriteIdx < spriteData.spriteCount; spriteIdx++) {
                byte frameCount = (byte) Integer.parseInt(
                    content.substring(tokenStarts[tokenIndex], tokenStarts[tokenIndex] + tokenLengths[fieldIndex])
                );
                
                tokenIndex += tokenLengths[fieldIndex];
                fieldIndex++;
                
                // Sprites of 3 and 2 frames give spriteStart 0, 3 and framesPerSprite 3, 2, so
                // frame 1 of sprite 1 sits at index 4.
                spriteData.spriteStart[spriteIdx] = (short) frameOffset;
                spriteData.framesPerSprite[spriteIdx] = (byte) frameCount;
                
                for (int frameIdx = 0; frameIdx < frameCount; frameIdx++) {
                    // A frame's boxes and parts start where the previous frame's ended; a frame
                    // with none leaves the next start unchanged.
                    spriteData.partStart[frameOffset] = (short) partOffset;
                    spriteData.boxStart[frameOffset] = (short) boxOffset;
                    
                    // Each frame has a duration, a box count, five lines per box, a part count,
                    // then eight lines per part.
                    spriteData.frameDuration[frameOffset] = (short) Integer.parseInt(
                        content.substring(tokenStarts[tokenIndex], tokenStarts[tokenIndex] + tokenLengths[fieldIndex])
                    );
                    
                    tokenIndex += tokenLengths[fieldIndex];
                    fieldIndex++;
                    
                    spriteData.boxesPerFrame[frameOffset] = (byte) Integer.parseInt(
                        content.substring(tokenStarts[tokenIndex], tokenStarts[tokenIndex] + tokenLengths[fieldIndex])
                    );
                    
                    tokenIndex += tokenLengths[fieldIndex];
                    fieldIndex++;
                    
                    if (spriteData.boxesPerFrame[frameOffset] > 0) {
                        byte boxCount = spriteData.boxesPerFrame[frameOffset];
                        for (int boxIdx = 0; boxIdx < boxCount; boxIdx++) {
                            // Box lines come as kind, left, top, right and bottom.
                            spriteData.boxKind[boxOffset] = (byte) Integer.parseInt(
                                content.substring(tokenStarts[tokenIndex], tokenStarts[tokenIndex] + tokenLengths[fieldIndex])
                            );
                            
                            tokenIndex += tokenLengths[fieldIndex];
                            fieldIndex++;
                            
                            spriteData.boxLeft[boxOffset] = (short) Integer.parseInt(
                                content.substring(tokenStarts[tokenIndex], tokenStarts[tokenIndex] + tokenLengths[fieldIndex])
                            );
                            
                            tokenIndex += tokenLengths[fieldIndex];
                            fieldIndex++;
                            
                            spriteData.boxTop[boxOffset] = (short) Integer.parseInt(
                                content.substring(tokenStarts[tokenIndex], tokenStarts[tokenIndex] + tokenLengths[fieldIndex])
                            );
                            
                            tokenIndex += tokenLengths[fieldIndex];
                            fieldIndex++;
                            
                            spriteData.boxRight[boxOffset] = (short) Integer.parseInt(
                                content.substring(tokenStarts[tokenIndex], tokenStarts[tokenIndex] + tokenLengths[fieldIndex])
                            );
                            
                            tokenIndex += tokenLengths[fieldIndex];
                            fieldIndex++;
                            
                            spriteData.boxBottom[boxOffset] = (short) Integer.parseInt(
                                content.substring(tokenStarts[tokenIndex], tokenStarts[tokenIndex] + tokenLengths[fieldIndex])
                            );
                            
                            tokenIndex += tokenLengths[fieldIndex];
                            fieldIndex++;
                            
                            boxOffset++;
                        }
                    }
                    
                    spriteData.partsPerFrame[frameOffset] = (byte) Integer.parseInt(
                        content.substring(tokenStarts[tokenIndex], tokenStarts[tokenIndex] + tokenLengths[fieldIndex])
                    );
                    
                    tokenIndex += tokenLengths[fieldIndex];
                    fieldIndex++;
                    
                    if (spriteData.partsPerFrame[frameOffset] > 0) {
                        byte partCount = spriteData.partsPerFrame[frameOffset];
                        for (int partIdx = 0; partIdx < partCount; partIdx++) {
                            // Part lines come in this order: frame id, layer, flags, clipY,
                            // scaleShift, clipX, offsetX, offsetY, which differs from the order in
                            // which the arrays are allocated.
                            spriteData.partFrame[partOffset] = (short) Integer.parseInt(
                                content.substring(tokenStarts[tokenIndex], tokenStarts[tokenIndex] + tokenLengths[fieldIndex])
                            );
                            
                            tokenIndex += tokenLengths[fieldIndex];
                            fieldIndex++;
                            
                            spriteData.partLayer[partOffset] = (byte) Integer.parseInt(
                                content.substring(tokenStarts[tokenIndex], tokenStarts[tokenIndex] + tokenLengths[fieldIndex])
                            );
                            
                            tokenIndex += tokenLengths[fieldIndex];
                            fieldIndex++;
                            
                            spriteData.partFlags[partOffset] = Integer.parseInt(
                                content.substring(tokenStarts[tokenIndex], tokenStarts[tokenIndex] + tokenLengths[fieldIndex])
                            );
                            
                            tokenIndex += tokenLengths[fieldIndex];
                            fieldIndex++;
                            
                            spriteData.partClipY[partOffset] = (byte) Integer.parseInt(
                                content.substring(tokenStarts[tokenIndex], tokenStarts[tokenIndex] + tokenLengths[fieldIndex])
                            );
                            
                            tokenIndex += tokenLengths[fieldIndex];
                            fieldIndex++;
                            
                            spriteData.partScaleShift[partOffset] = (byte) Integer.parseInt(
                                content.substring(tokenStarts[tokenIndex], tokenStarts[tokenIndex] + tokenLengths[fieldIndex])
                            );
                            
                            tokenIndex += tokenLengths[fieldIndex];
                            fieldIndex++;
                            
                            spriteData.partClipX[partOffset] = Integer.parseInt(
                                content.substring(tokenStarts[tokenIndex], tokenStarts[tokenIndex] + tokenLengths[fieldIndex])
                            );
                            
                            tokenIndex += tokenLengths[fieldIndex];
                            fieldIndex++;
                            
                            spriteData.partOffsetX[partOffset] = (short) Integer.parseInt(
                                content.substring(tokenStarts[tokenIndex], tokenStarts[tokenIndex] + tokenLengths[fieldIndex])
                            );
                            
                            tokenIndex += tokenLengths[fieldIndex];
                            fieldIndex++;
                            
                            spriteData.partOffsetY[partOffset] = (short) Integer.parseInt(
                                content.substring(tokenStarts[tokenIndex], tokenStarts[tokenIndex] + tokenLengths[fieldIndex])
                            );
                            
                            tokenIndex += tokenLengths[fieldIndex];
                            fieldIndex++;
                            
                            partOffset++;
                        }
                    }
                    
                    frameOffset++;
                }
            }
        }
        
        // This is set only after the whole file has been parsed; a malformed number throws
        // NumberFormatException out of load and leaves loaded false.
        spriteData.loaded = true;
    }

    /**
     * Drops every array and clears loaded so that load will parse again. Of the counts, only
     * spriteCount is zeroed, which is enough for indexOfSprite, and so every lookup and draw, to
     * reject all sprites. A null or unloaded Menu is left as it is.
     */
    public static void clearSpriteData(Menu spriteData) {
        if (spriteData == null) return;
        if (!spriteData.loaded) return;
        
        spriteData.loaded = false;
        spriteData.spriteCount = 0;
        spriteData.spriteStart = null;
        spriteData.framesPerSprite = null;
        spriteData.rowLengths = null;
        spriteData.partStart = null;
        spriteData.partsPerFrame = null;
        spriteData.layerCounts = null;
        spriteData.boxStart = null;
        spriteData.boxesPerFrame = null;
        spriteData.frameDuration = null;
        spriteData.partLayer = null;
        spriteData.depths = null;
        spriteData.partScaleShift = null;
        spriteData.partClipY = null;
        spriteData.partClipX = null;
        spriteData.partFrame = null;
        spriteData.spriteIds = null;
        spriteData.partFlags = null;
        spriteData.partOffsetX = null;
        spriteData.partOffsetY = null;
        spriteData.boxKind = null;
        spriteData.boxLeft = null;
        spriteData.boxTop = null;
        spriteData.boxRight = null;
        spriteData.boxBottom = null;
    }

    /**
     * Sprites are numbered directly, so the index comes back unchanged when it is below
     * spriteCount, and -1 otherwise.
     */
    public static int indexOfSprite(Menu spriteData, int spriteIndex) {
        if (spriteIndex >= spriteData.spriteCount) return -1;
        return spriteIndex;
    }

    /**
     * Returns the flat frame index, or -1 for an unknown sprite or a frame past the sprite's
     * count; with sprites of 3 and 2 frames, sprite 1 frame 1 gives 4 and frame 2 gives -1.
     */
    public final int indexOfFrame(Menu spriteData, int sprIdx, int frameIdx) {
        int index;
        if ((index = indexOfSprite(spriteData, sprIdx)) < 0) return -1;
        if (frameIdx >= spriteData.framesPerSprite[index]) return -1;
        return spriteData.spriteStart[index] + frameIdx;
    }

    /**
     * partIdx is added without a check against partsPerFrame, and drawFrame only passes values
     * below it. If the frame's partStart is 10, part 2 is at 12.
     */
    public final int indexOfPart(Menu spriteData, int sprIdx, int frameIdx, int partIdx) {
        int index;
        if ((index = indexOfFrame(spriteData, sprIdx, frameIdx)) >= 0) {
            return spriteData.partStart[index] + partIdx;
        }
        return -1;
    }

    public final int indexOfSprite(Menu spriteData, Checkpoint sprData) {
        return indexOfSprite(spriteData, sprData.kind);
    }

    /**
     * Switches at once to the given sprite's first frame and drops any pending switch; frameTicks
     * and ticks keep their values. An index at or above spriteCount is ignored.
     */
    public static void setSpriteFrame(Menu spriteData, Checkpoint sprData, int spriteIndex) {
        if (spriteIndex >= spriteData.spriteCount) return;
        sprData.kind = (short) spriteIndex;
        sprData.state = 0;
        sprData.nextSprite = -1;
    }

    /**
     * Only records the sprite; stepSprite makes the switch on its next call.
     */
    public static void startSpriteFrame(Menu spriteData, Checkpoint sprData, int spriteIndex) {
        if (spriteIndex >= spriteData.spriteCount) return;
        sprData.nextSprite = (short) spriteIndex;
    }

    /**
     * Restarts timing; frameTicks starts at 1 because stepSprite compares it with the frame
     * duration before counting up.
     */
    public static void clearSpriteData(Checkpoint checkpoint) {
        checkpoint.frameTicks = 1;
        checkpoint.ticks = 0;
        checkpoint.state = 0;
        checkpoint.nextSprite = -1;
    }

    /**
     * Returns true when the animation ends a pass or the current frame is invalid, and false
     * otherwise.
     */
    public final boolean stepSprite(Menu spriteData, Checkpoint sprData, boolean loop) {
        int frameIdx;
        
        // A pending switch uses up this step: the sprite changes, timing restarts and no frame
        // advances.
        if (sprData.nextSprite >= 0) {
            sprData.kind = sprData.nextSprite;
            clearSpriteData(sprData);
            return false;
        }
        
        // ticks counts the calls since the last restart or loop.
        sprData.ticks++;
        frameIdx = indexOfFrame(spriteData, sprData.kind, sprData.state);
        
        if (frameIdx < 0) return true;
        
        // A frame stays for frameDuration calls: with duration 3, frameTicks goes from 1 to 2,
        // then from 2 to 3, and on the third call 3 is no longer greater, so the frame advances. A
        // duration of 0 or 1 lasts one call.
        if (spriteData.frameDuration[frameIdx] > sprData.frameTicks) {
            sprData.frameTicks++;
            return false;
        }
        
        sprData.frameTicks = 1;
        sprData.state++;
        
        int sprIdx = indexOfSprite(spriteData, sprData);
        // Past the last frame, looping goes back to frame 0 and clears the counters; otherwise
        // state steps back to the last frame, which then returns true again each time its duration
        // runs out.
        if (sprData.state > spriteData.framesPerSprite[sprIdx] - 1) {
            if (loop) {
                sprData.ticks = 0;
                sprData.frameTicks = 1;
                sprData.state = 0;
            } else {
                sprData.state--;
            }
            return true;
        }
        
        return false;
    }

    public final void drawSprite(Menu spriteData, Checkpoint sprData, int x, int y, boolean flip) {
        // An unknown sprite or frame draws the red marker at the position instead.
        if (sprData.kind >= spriteData.spriteCount) {
            drawCursorMarker(x, y);
            return;
        }
        
        int sprIdx = indexOfSprite(spriteData, sprData);
        if (sprData.state >= spriteData.framesPerSprite[sprIdx]) {
            drawCursorMarker(x, y);
            return;
        }
        
        drawFrame(spriteData, sprData.kind, sprData.state, x, y, flip);
    }

    /**
     * Draws each part of one frame in order, then sets the sheet state back to what it was on
     * entry, so that a part's layer, clip or flags do not carry over to later draws. An invalid
     * frame returns before anything is changed.
     */
    public final void drawFrame(Menu spriteData, int sprIdx, int frameIdx, int x, int y, boolean flip) {
        int savedOriginX = spriteSheet.state.originX;
        int savedOriginY = spriteSheet.state.originY;
        int savedClipMode = spriteSheet.state.clipMode;
        int savedClipFlags = spriteSheet.state.clipFlags;
        
        int frameIdx2 = indexOfFrame(spriteData, sprIdx, frameIdx);
        if (frameIdx2 < 0) return;
        
        byte partCount = spriteData.partsPerFrame[frameIdx2];
        for (int partIdx = 0; partIdx < partCount; partIdx++) {
            int partIdx2 = indexOfPart(spriteData, sprIdx, frameIdx, partIdx);
            if (partIdx2 >= 0) {
                SpriteFrame partSprite = renderer.getFrame(spriteData.partFrame[partIdx2]);
                // A part's layer is added to the saved originY; when the sum is above 0, bit 0x20
                // is added to the saved clipFlags.
                spriteSheet.setAlpha(spriteData.partLayer[partIdx2] + savedOriginY);
                
                if (spriteData.partLayer[partIdx2] + savedOriginY > 0) {
                    spriteSheet.setState(
                        savedOriginX, savedClipMode, 
                        savedClipFlags | 0x20
                    );
                } else {
                    spriteSheet.setState(
                        savedOriginX, savedClipMode, 
                        savedClipFlags
                    );
                }
                
                // Mirrored drawing places the part on the other side of x: with x 100, offsetX 5,
                // width 16 and no scale shift, the unmirrored part spans 105 to 120 and the
                // mirrored one spans 80 to 95.
                if (flip) {
                    // The scale shift applies only when the part's 0x4000 flag is set.
                    byte scaleShift = (spriteData.partFlags[partIdx2] & 0x4000) != 0 
                        ? spriteData.partScaleShift[partIdx2] : 0;
                    
                    int drawX = x 
                        - spriteData.partOffsetX[partIdx2] 
                        - ((partSprite.offsetX - 1) << scaleShift);
                    
                    int drawY = y + spriteData.partOffsetY[partIdx2];
                    
                    int clipX = spriteData.partClipX[partIdx2];
                    int clipY = spriteData.partClipY[partIdx2];
                    
                    // A part whose clip values are both zero uses the saved originX and clipMode
                    // instead.
                    if (spriteData.partClipX[partIdx2] == 0 && spriteData.partClipY[partIdx2] == 0) {
                        clipX = savedOriginX;
                        clipY = savedClipMode;
                    }
                    
                    // For mirroring the flags are swapped: a set 0x800 is cleared, 0x2000 becomes
                    // 0x1000, 0x1000 becomes 0x2000, and with none of them 0x800 is added. The
                    // checks run in that order, so 0x800 takes precedence.
                    if ((spriteData.partFlags[partIdx2] & 0x800) != 0) {
                        spriteSheet.setState(clipX, clipY,
                            (spriteSheet.state.clipFlags | spriteData.partFlags[partIdx2])
                            & ~0x800);
                    } else if ((spriteData.partFlags[partIdx2] & 0x2000) != 0) {
                        spriteSheet.setState(clipX, clipY,
                            (spriteSheet.state.clipFlags | spriteData.partFlags[partIdx2])
                            & ~0x2000 | 0x1000);
                    } else if ((spriteData.partFlags[partIdx2] & 0x1000) != 0) {
                        spriteSheet.setState(clipX, clipY,
                            (spriteSheet.state.clipFlags | spriteData.partFlags[partIdx2])
                            & ~0x1000 | 0x2000);
                    } else {
                        spriteSheet.setState(clipX, clipY,
                            spriteSheet.state.clipFlags | spriteData.partFlags[partIdx2]
                            | 0x800);
                    }
                    
                    // A nonzero shift goes through drawImage with that shift; otherwise drawRegion
                    // draws the image unscaled.
                    if (scaleShift != 0) {
                        spriteSheet.drawImage(drawX, drawY,
                            partSprite.offsetX, partSprite.offsetY,
                            partSprite, 0, 0, scaleShift);
                    } else {
                        spriteSheet.drawRegion(drawX, drawY,
                            partSprite.offsetX, partSprite.offsetY,
                            partSprite, 0, 0);
                    }
                } else {
                    byte scaleShift = (spriteData.partFlags[partIdx2] & 0x4000) != 0 
                        ? spriteData.partScaleShift[partIdx2] : 0;
                    
                    // Unmirrored parts are placed at x and y plus their offsets and keep their own
                    // flags.
                    int drawX = x + spriteData.partOffsetX[partIdx2];
                    int drawY = y + spriteData.partOffsetY[partIdx2];
                    
                    int clipX = spriteData.partClipX[partIdx2];
                    int clipY = spriteData.partClipY[partIdx2];
                    
                    if (spriteData.partClipX[partIdx2] == 0 && spriteData.partClipY[partIdx2] == 0) {
                        clipX = savedOriginX;
                        clipY = savedClipMode;
                    }
                    
                    if (scaleShift != 0) {
                        spriteSheet.setState(clipX, clipY,
                            spriteSheet.state.clipFlags | spriteData.partFlags[partIdx2]);
                        spriteSheet.drawImage(drawX, drawY,
                            partSprite.offsetX, partSprite.offsetY,
                            partSprite, 0, 0, scaleShift);
                    } else {
                        spriteSheet.setState(clipX, clipY,
                            spriteSheet.state.clipFlags | spriteData.partFlags[partIdx2]);
                        spriteSheet.drawRegion(drawX, drawY,
                            partSprite.offsetX, partSprite.offsetY,
                            partSprite, 0, 0);
                    }
                }
            }
        }
        
        spriteSheet.setAlpha(savedOriginY);
        spriteSheet.setState(savedOriginX, savedClipMode, savedClipFlags);
    }

    // SceneController's name for indexOfSprite(Menu, Checkpoint)
    public final int indexOf(Menu spriteData, Checkpoint sprData) {
        return indexOfSprite(spriteData, sprData);
    }

    // MainScreen's name for indexOfSprite
    public final int findRow(Menu spriteData, Checkpoint sprData) {
        return indexOfSprite(spriteData, sprData);
    }

    // MainScreen's name for indexOfFrame
    public final int findCell(Menu spriteData, int sprIdx, int frameIdx) {
        return indexOfFrame(spriteData, sprIdx, frameIdx);
    }

    // MainScreen's name for indexOfPart
    public final int findLayer(Menu spriteData, int sprIdx, int frameIdx, int partIdx) {
        return indexOfPart(spriteData, sprIdx, frameIdx, partIdx);
    }

    // GameScreen3's name for setSpriteFrame
    public static void setAction(Menu spriteData, Checkpoint sprData, int spriteIndex) {
        setSpriteFrame(spriteData, sprData, spriteIndex);
    }

    // StageScreen's name for setSpriteFrame
    public static void setFrame(Menu spriteData, Checkpoint sprData, int spriteIndex) {
        setSpriteFrame(spriteData, sprData, spriteIndex);
    }

    // MainScreen's name for setSpriteFrame
    public static void layout(Menu spriteData, Checkpoint sprData, int spriteIndex) {
        setSpriteFrame(spriteData, sprData, spriteIndex);
    }

    // GameScreen3's name for clearSpriteData(Checkpoint)
    public static void reset(Checkpoint checkpoint) {
        clearSpriteData(checkpoint);
    }

    // SceneController's name for stepSprite
    public final boolean advance(Menu spriteData, Checkpoint sprData, boolean loop) {
        return stepSprite(spriteData, sprData, loop);
    }

    // GameScreen3's name for stepSprite
    public final boolean update(Menu spriteData, Checkpoint sprData, boolean loop) {
        return stepSprite(spriteData, sprData, loop);
    }

    // StageScreen's name for stepSprite
    public final boolean setVisible(Menu spriteData, Checkpoint sprData, boolean loop) {
        return stepSprite(spriteData, sprData, loop);
    }

    // SceneController's name for drawSprite
    public final void draw(Menu spriteData, Checkpoint sprData, int x, int y, boolean flip) {
        drawSprite(spriteData, sprData, x, y, flip);
    }

    // StageScreen's name for drawFrame
    public final void drawSprite(Menu spriteData, int sprIdx, int frameIdx, int x, int y, boolean flip) {
        // This overload of drawSprite takes an int sprite and frame rather than a Checkpoint, and
        // draws that frame directly.
        drawFrame(spriteData, sprIdx, frameIdx, x, y, flip);
    }

    /**
     * Draws a 10 by 10 red square with a white inside and a red cross. It is skipped unless it
     * fits fully on screen, so x runs from 0 to 229 on a 240-wide screen.
     */
    public final void drawCursorMarker(int x, int y) {
        int scrW = GameScreen2.screenWidth;
        int scrH = GameScreen2.screenHeight;
        
        if (x < 0 || x >= scrW - 10) return;
        if (y < 0 || y >= scrH - 10) return;
        // the marker's colours are put back afterwards
        int savedColor = spriteSheet.state.originX;
        int savedAlpha = spriteSheet.state.clipMode;
        int savedFlags = spriteSheet.state.clipFlags;
        
        spriteSheet.setPaint(Graphics2.rgb(255, 0, 0), 0, 16);
        spriteSheet.fillRect(x, y, 10, 10);
        
        spriteSheet.setPaint(Graphics2.rgb(255, 255, 255), 0, 16);
        spriteSheet.fillRect(x + 1, y + 1, 8, 8);
        
        spriteSheet.setPaint(Graphics2.rgb(255, 0, 0), 0, 16);
        spriteSheet.drawLine(x + 2, y + 2, x + 7, y + 7);
        
        spriteSheet.setPaint(Graphics2.rgb(255, 0, 0), 0, 16);
        spriteSheet.drawLine(x + 7, y + 2, x + 2, y + 7);
        spriteSheet.setPaint(savedColor, savedAlpha, savedFlags);
    }
}
