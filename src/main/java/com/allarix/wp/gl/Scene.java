/*
 * Builds a grid of shapes, lays it out in world units and animates it. onNewScene works out
 * spacing, counts, centering offsets and touch-mapping values for the chosen shape type.
 * createSquares then builds each Shape with neighbor ids and starting colors through reset. Each
 * frame, updatePhysics drains the touch queue filled by onTouchEvent, spreads touch waves to
 * neighbors and runs slide swaps between partner shapes. Wallpaper offsets set mShiftOffsetX,
 * which touch mapping subtracts, and battery broadcasts rewrite colors[1] by blending two color
 * scales.
 */
package com.allarix.wp.gl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.allarix.wp.lib.gl.ColorScale;
import com.allarix.wp.lib.gl.IParams;
import com.allarix.wp.lib.gl.Logger;
import com.allarix.wp.lib.gl.SceneBase;
import com.allarix.wp.settings.MyParams;
import com.allarix.wp.settings.MyPrefEnums;
import com.allarix.wp.settings.ThemeManager;

import java.util.concurrent.ConcurrentLinkedQueue;

public class Scene extends SceneBase {
    /**
     * Values compared against mParams.mShapeType. Types 2 and 4 turn on hexGrid, type 0 lays out
     * alternating triangles, and types 5 and 6 reduce the grid to a single row or a single column.
     */
    public static final int SHAPE_TYPE_0_TRIANGLE = 0;
    public static final int SHAPE_TYPE_1_SQUARE = 1;
    public static final int SHAPE_TYPE_2_HEXAGON = 2;
    public static final int SHAPE_TYPE_3_CIRCGRID = 3;
    public static final int SHAPE_TYPE_4_CIRCHEX = 4;
    public static final int SHAPE_TYPE_5_VBARS = 5;
    public static final int SHAPE_TYPE_6_HBARS = 6;
    /**
     * Used to derive triangle and hexagon spacing from the square width and gap.
     */
    public static final double COS60 = 0.5;
    public static final double SIN60 = 0.866025404;

    /**
     * hdy is the vertical shift of odd hex columns. distx and disty are the column and row pitch
     * of the triangle and hex layouts. createSquares also steps rows by disty, but only triangle
     * and hex positions read that row position.
     */
    public double hdy = 0;
    public double distx = 0;
    public double disty = 0;

    /**
     * Overwritten with mWidth and mHeight in onNewScene; these defaults only matter before the
     * first scene.
     */
    float surfaceW = 480;
    float surfaceH = 850;
    float offsetX;
    float offsetY;
    /**
     * Indexed by Shape.id, which is numX * row + column; after a slide swap ss is rewritten so
     * ss[id] is still the shape sitting in that cell.
     */
    Shape[] ss;

    /**
     * Replaced on every onNewScene; numSquares must always equal numX * numY, because loops run to
     * numSquares while indexing ss.
     */
    int numX = 10;
    int numY = 16;
    int numSquares = numX * numY;
    /**
     * Pitch of one cell (width plus gap) for square, circle-grid and bar layouts.
     */
    private double squareTotal;

    public static final int MAX_COLORS = 3;

    MyParams mParams;

    // Partner info
    final int[] partnerOffsetX = new int[] {
        0, 1, 0, -1
    };
    final int[] partnerOffsetY = new int[] {
        1, 0, -1, 0
    };

    /**
     * The params are cast to MyParams, so a different IParams implementation fails here with a
     * ClassCastException.
     */
    public Scene(Context context, IParams params) {
        super(context, params);

        mParams = (MyParams) params;
        setPanFactor(0.5f);
    }

    /**
     * The longer canvas side is 100 world units and the other side is scaled by mCanvasRatio,
     * which is treated as portrait when below 1. Example: a 1080x1920 canvas has a ratio of
     * 0.5625, giving mWidth 56.25, mHeight 100 and mPpu 1920 / 100 = 19.2 pixels per unit.
     */
    @Override
    protected void setupScreenSizes() {
        mSize = 100.0f;
        mSizeH = mSize;

        if (mCanvasRatio < 1.0f) {
            // Portrait: mW < mH
            mWidth = mSize * mCanvasRatio;
            mHeight = mSize;
        } else {
            // Landscape: mW > mH
            mWidth = mSize;
            mHeight = mSize / mCanvasRatio;
            if (mCanvasRatio > 2 && !mStandard) {
                // Very wide canvas: enlarge the vertical size
                mSizeH = (2.5f * mSize / mCanvasRatio);
            }
        }

        Logger.w("Scene", "SCR  onSurfaceChanged");
        Logger.i("Scene", "SCR    mSize: " + mSize);
        Logger.i("Scene", "SCR    mSizeH: " + mSizeH);
        Logger.i("Scene", "SCR    mWidth: " + mWidth);
        Logger.i("Scene", "SCR    mHeight: " + mHeight);
        Logger.i("Scene", "SCR    mCanvasRatio: " + mCanvasRatio);

        // Pixels per world unit, taken from the long side; processTouchEvent divides touch pixels
        // by this.
        mPpu = Math.max(mCanvasWidth, mCanvasHeight) / mSize;
    }

    /**
     * Order matters here: the queue is cleared before the layout changes, the layout values feed
     * maxOffset and createSquares, and the battery listener is attached last.
     */
    @Override
    protected void onNewScene() {
        super.onNewScene();

        // Touches queued under the old layout would otherwise be mapped with the new offsets and
        // divisors.
        mEventQueue.clear();
        surfaceW = mWidth;
        surfaceH = mHeight;

        // Set up the grid of shapes
        squareTotal = mParams.mSquareWidth + mParams.mSquareSpace;

        mParams.hexGrid = false;
        mParams.mScreenShiftAmountByShape = (float) squareTotal;
        float maxOffsetFactor = (float) squareTotal;
        // Triangles alternate orientation, so a column step is only half a width (width * COS60)
        // plus a gap. Example: width 10 and space 2 give distx 6.732, disty 11.66 and hdy -0.5.
        // With surfaceW 56.25, numX = ceil(54.518 / 6.732) + 1 = 10.
        if (mParams.mShapeType == SHAPE_TYPE_0_TRIANGLE) {
            double mx = mParams.mSquareWidth * COS60;
            double my = mParams.mSquareWidth * SIN60;
            double mgw = mParams.mSquareSpace * SIN60;
            double xgap = mgw;
            double ygap = mParams.mSquareSpace;
            distx = mx + xgap;
            disty = my + ygap * 1.5;
            hdy = -ygap * 0.25;

            numX = (int) Math.ceil((surfaceW - xgap) / distx) + 1;
            numY = (int) Math.ceil((surfaceH - ygap) / disty);

            // Extra columns are added on both sides so panning by up to mShiftColumns pitches
            // still shows filled cells.
            if (mParams.mShiftColumns != 0) {
                numX += mParams.mShiftColumns * 2;
            }
            // Centers the grid on the span between the first and last centers; this goes negative
            // when the grid overflows. Example: 0.5 * (56.25 - 9 * 6.732) gives an offsetX of
            // about -2.17.
            offsetX = (float) (0.5 * (surfaceW - (numX - 1) * distx));
            offsetY = (float) (0.5 * (surfaceH - (numY - 1) * disty));
            if (numX == 1) {
                offsetX -= 0.5 * xgap;
            }
            if (numY == 1) {
                offsetY -= 0.5 * ygap;
            }
            // Touch cell boundaries sit half a pitch before each center and are moved by half a
            // gap, so truncating (x - offset) / pitch picks the nearest column.
            mTouchOffsetX = (float) (offsetX + 0.5 * xgap - 0.5 * distx);
            mTouchOffsetY = (float) (offsetY + 0.5 * ygap - 0.5 * disty);
            mTouchDivisorX = (float) distx;
            mTouchDivisorY = (float) disty;
            mParams.mScreenShiftAmountByShape = (float) distx;
            maxOffsetFactor = (float) distx;
        } else if (mParams.mShapeType == SHAPE_TYPE_2_HEXAGON || mParams.mShapeType == SHAPE_TYPE_4_CIRCHEX) {
            double mx = (mParams.mSquareWidth * 0.5) * COS60;
            double my = (mParams.mSquareWidth * 0.5) * SIN60;
            double mgw = mParams.mSquareSpace * SIN60;
            double xgap = mx + mgw;
            double ygap = mParams.mSquareSpace;
            distx = mParams.mSquareWidth * 0.5 + xgap;
            disty = 2 * my + ygap;
            hdy = my + ygap * 0.5;


            numX = (int) Math.ceil((surfaceW - xgap) / distx) + 1;
            // Two extra rows cover the half-row stagger at the top and bottom edges.
            numY = (int) Math.ceil((surfaceH - ygap) / disty) + 2;

            if (mParams.mShiftColumns != 0) {
                numX += mParams.mShiftColumns * 2;
            }
            offsetX = (float) (0.5 * (surfaceW - (numX - 1) * distx));
            // Half of hdy is added so the staggered columns are centered vertically as a whole.
            offsetY = (float) (0.5 * (surfaceH - (numY - 1) * disty)) + (float) (0.5 * hdy);
            if (numX == 1) {
                offsetX -= 0.5 * xgap;
            }
            if (numY == 1) {
                offsetY -= 0.5 * ygap;
            }
            mTouchOffsetX = (float) (offsetX + 0.5 * xgap - 0.5 * distx);
            // One row pitch above the first row; processTouchEvent counts rows from the opposite
            // end with numY, and it adjusts odd columns separately.
            mTouchOffsetY = (float) (offsetY - disty);
            mTouchDivisorX = (float) distx;
            mTouchDivisorY = (float) disty;
            mParams.hexGrid = true;
            mParams.mScreenShiftAmountByShape = (float) distx;
            maxOffsetFactor = (float) distx;
        } else {
            squareTotal = mParams.mSquareWidth + mParams.mSquareSpace;
            // Each horizontal bar spans the full width. With the offset at W/2 - space/2 and
            // divisor W, any x from 0 to W gives a quotient between -0.5 and 0.5, which int
            // truncation turns into column 0.
            if (mParams.mShapeType == SHAPE_TYPE_6_HBARS) {
                // Hack-city... single column that fits the surface width
                numX = 1;
                offsetX = 0.5f * surfaceW;
                mTouchDivisorX = surfaceW;
            } else {
                // Example: W 56.25 and a squareTotal of 12 give numX 5, and offsetX = (56.25 - 60
                // + 2) / 2 = -0.875. The trailing gap is dropped so the cells are centered.
                numX = (int) (surfaceW / squareTotal) + 1;
                if (mParams.mShiftColumns != 0) {
                    numX += mParams.mShiftColumns * 2;
                }
                offsetX = (float) ((surfaceW - (numX * squareTotal) + mParams.mSquareSpace) / 2);
                mTouchDivisorX = (float) (squareTotal);
            }
            if (mParams.mShapeType == SHAPE_TYPE_5_VBARS) {
                // ...fits the surface height
                numY = 1;
                offsetY = 0.5f * surfaceH;
                mTouchDivisorY = surfaceH;
            } else {
                numY = (int) (surfaceH / squareTotal) + 1;
                offsetY = (float) ((surfaceH - (numY * squareTotal) + mParams.mSquareSpace) / 2);
                mTouchDivisorY = (float) (squareTotal);
            }
            // Boundaries are placed half a gap before each cell's left or top edge, so each gap is
            // split between the two cells on either side of it.
            mTouchOffsetX = offsetX - 0.5f * mParams.mSquareSpace;
            mTouchOffsetY = offsetY - 0.5f * mParams.mSquareSpace;
        }
        numSquares = numX * numY;

        Logger.e("TEST", "numSquares " + numSquares);
        Logger.e("TEST", "  surfaceW " + surfaceW);
        Logger.e("TEST", "  surfaceH " + surfaceH);
        Logger.e("TEST", "  mParams.mSquareWidth " + mParams.mSquareWidth);
        Logger.e("TEST", "  mParams.mSquareSpace " + mParams.mSquareSpace);
        Logger.e("TEST", "  numX " + numX);
        Logger.e("TEST", "  numY " + numY);
        Logger.e("TEST", "  offsetX " + offsetX);
        Logger.e("TEST", "  offsetY " + offsetY);
        Logger.e("TEST", "  mTouchDivisorX " + mTouchDivisorX);
        Logger.e("TEST", "  mTouchDivisorY " + mTouchDivisorY);

        // Pan range in world units relative to mSize. Example: 1 shift column with a hex distx of
        // 9.232 gives 0.0923.
        maxOffset = (mParams.mShiftColumns
                * maxOffsetFactor
        ) / mSize;
        Logger.e("TEST", "   maxOffset " + maxOffset);

        // createSquares needs the numX, numY, offset and pitch values computed above; the battery
        // receiver is registered only when battery colors are enabled.
        createSquares();
        if (mParams.mUseBattery) {
            listenToBattery(true);
        }
    }

    /**
     * Fills ss in row-major order. Triangle and hex centers use the running xPos and yPos pitches,
     * while square and bar centers are computed from squareTotal. A second pass then assigns
     * colors and phases.
     */
    private void createSquares() {
        int i, j;
        float halfSW = 0.5f * mParams.mSquareWidth;

        ss = new Shape[numSquares];

        // All shapes are constructed with this one color value; reset in the second pass picks
        // their color indices.
        int color = 0xFF00FFFF;

        // Initialize squares and assign random current colors and next colors
        float xPos;
        float yPos = offsetY;
        for (j = 0; j < numY; j++, yPos += disty) {
            xPos = offsetX;

            for (i = 0; i < numX; i++) {
                Shape s = new Shape(this, color);

                setShapeTexture(s);

                if (mParams.mShapeType == SHAPE_TYPE_0_TRIANGLE) {
                    // Checkerboard orientation: alt is true when the row and column parities
                    // differ. Example: (row 0, col 1) is alt, and (row 1, col 1) is not.
                    s.alt = !((j & 0x1) == (i & 0x1));
                    s.center.set(xPos, yPos);
                    xPos += distx;
                } else if (mParams.hexGrid) {
                    // Odd columns drop by hdy to form the hex stagger.
                    s.center.set(xPos, (float) ((i % 2 == 0) ? 0 : hdy) + yPos);
                    xPos += distx;
                } else if (mParams.mShapeType == SHAPE_TYPE_5_VBARS) {
                    // With numY set to 1, only x varies; every vertical bar is centered at half
                    // the surface height.
                    float left = (float) (offsetX + i * squareTotal);
                    s.center.set(left + halfSW, surfaceH * 0.5f);
                } else if (mParams.mShapeType == SHAPE_TYPE_6_HBARS) {
                    float top = (float) (offsetY + j * squareTotal);
                    s.center.set(surfaceW * 0.5f, top + halfSW);
                } else {
                    float left = (float) (offsetX + i * squareTotal);
                    float top = (float) (offsetY + j * squareTotal);
                    s.center.set(left + halfSW, top + halfSW);
                }

                // Marks the color as unassigned until reset sets it in the loop below.
                s.colorScaleIndex = -1; // illegal
                s.framesPerCycle = mParams.mFramesPerCycleBase;
                s.movingState = Shape.MOVING_STATE_NONE;
                s.movingPartner = null;

                // Neighbor slots: 0 is the previous row, 1 is the left column, 2 is the next row
                // and 3 is the right column, with -1 at grid edges. Example: numX 5 and id 7 (row
                // 1, col 2) give 2, 6, 12 and 8.
                s.id = (numX * j + i);
                s.neighbors[0] = (j == 0) ? -1 : (s.id - numX);
                s.neighbors[1] = (i == 0) ? -1 : (s.id - 1);
                s.neighbors[2] = (j == numY - 1) ? -1 : (s.id + numX);
                s.neighbors[3] = (i == numX - 1) ? -1 : (s.id + 1);
                // Even columns sit higher, so their diagonal neighbors are in the previous row,
                // while the lowered odd columns use the next row. Example with numX 5: id 7 (even
                // col 2) gets 1 and 3, and id 8 (odd col 3) gets 12 and 14.
                if (mParams.hexGrid) {
                    if (i % 2 == 0) {
                        if (j != 0) {
                            s.neighbors[4] = (i == 0) ? -1 : (s.id - numX - 1);
                            s.neighbors[5] = (i == numX - 1) ? -1 : (s.id - numX + 1);
                        } else {
                            s.neighbors[4] = -1;
                            s.neighbors[5] = -1;
                        }
                    } else {
                        if (j != numY - 1) {
                            s.neighbors[4] = (i == 0) ? -1 : (s.id + numX - 1);
                            s.neighbors[5] = (i == numX - 1) ? -1 : (s.id + numX + 1);
                        } else {
                            s.neighbors[4] = -1;
                            s.neighbors[5] = -1;
                        }
                    }
                    s.numNeighbors = 6;
                } else {
                    s.numNeighbors = 4;
                }

                initAndAdd(s);

                ss[s.id] = s;
            }
        }

        // Assign initial current/next colors
        for (i = 0; i < numSquares; i++) {
            Shape s = ss[i];
            reset(s, true);
            if (mParams.mRippleType == 0) {
                // If not using ripple.... start everyone at a random position somewhere on the cycle
                s.count = rand.nextInt(s.framesPerCycle);
            }
        }
    }

    /**
     * An outline sprite is chosen with probability mOutlineFreq. Bars and unknown types fall back
     * to squares, and when icons are on, a random icon sprite and its rotate flag replace that
     * choice.
     */
    public void setShapeTexture(Shape s) {
        boolean showOutlines = rand.nextFloat() < mParams.mOutlineFreq;
        if (mParams.mShapeType == SHAPE_TYPE_0_TRIANGLE) {
            s.setSprite(showOutlines ? SpriteSheet.Sprite.triangle2out : SpriteSheet.Sprite.triangle2);
        } else if (mParams.mShapeType == SHAPE_TYPE_1_SQUARE) {
            s.setSprite(showOutlines ? SpriteSheet.Sprite.squareout : SpriteSheet.Sprite.square);
        } else if (mParams.mShapeType == SHAPE_TYPE_2_HEXAGON) {
            s.setSprite(showOutlines ? SpriteSheet.Sprite.hexagonout : SpriteSheet.Sprite.hexagon);
        } else if (mParams.mShapeType == SHAPE_TYPE_3_CIRCGRID ||
                mParams.mShapeType == SHAPE_TYPE_4_CIRCHEX) {
            s.setSprite(showOutlines ? SpriteSheet.Sprite.circleout : SpriteSheet.Sprite.circle);
        } else {
            if (mParams.mShapeType == SHAPE_TYPE_5_VBARS) {
                s.setSprite(showOutlines ? SpriteSheet.Sprite.squareout : SpriteSheet.Sprite.square);
            } else if (mParams.mShapeType == SHAPE_TYPE_6_HBARS) {
                s.setSprite(showOutlines ? SpriteSheet.Sprite.squareout : SpriteSheet.Sprite.square);
            } else {
                s.setSprite(showOutlines ? SpriteSheet.Sprite.squareout : SpriteSheet.Sprite.square);
            }
        }

        if (mParams.mUseIcons) {
            MyPrefEnums.LGIcon lgIcon = mParams.getRandomIcon();
            s.setSprite(lgIcon.getSprite());
            s.setRotate(lgIcon.getRotate());
        }
    }

    /**
     * With initial true, sets the starting phase, cycle length, colors and look. With initial
     * false, advances the color indices (the current color takes the old next color when ripple is
     * off, and the next color cycles when ripple is on) and may start a slide with a neighbor.
     */
    public void reset(Shape s, boolean initial) {
        final int numColors = mParams.colors.length;

        if (mParams.mRippleType != 0 && initial) {
            double val = 0;
            if (mParams.mRippleType == 1) {
                // Ripple 1 sweeps vertically. scalar runs from 0.1 at size 100 to 6.0 at size 0.
                // Example: size 50 gives 3.05, and a shape at H/2 gets val of about 1001.525
                // before the jitter.
                double scalar = 1.0 - mParams.mRippleSize / 100.0;
                scalar = (scalar * 5.9 + 0.1);
                val = 1000 + (1 - s.center.y / surfaceH) * scalar;
            } else if (mParams.mRippleType == 2) {
                double scalar = 1.0 - mParams.mRippleSize / 100.0;
                scalar = (scalar * 1.9 + 0.1);
                double xdiff = Math.pow(s.center.x - surfaceW * 0.5, 2);
                double ydiff = Math.pow(s.center.y - surfaceH * 0.5, 2);
                val = Math.sqrt(xdiff + ydiff) * scalar / surfaceW;
            }
            val += 0.1f * rand.nextFloat();

            int valInt = (int) val;
            // The whole part of val picks the next color and the fraction sets the phase. Example:
            // val 1001.525 with 3 colors and a base of 100 gives next = 2 - 1001 % 2 = 1 and count
            // = 100 - 52 = 48.
            s.colorScaleIndexNext = (numColors - 1) - (valInt % (numColors - 1));
            s.count = (mParams.mFramesPerCycleBase - ((int) (val * mParams.mFramesPerCycleBase) % mParams.mFramesPerCycleBase));
        } else {
            // Start at beginning
            s.count = 0;
        }

        // Random extra frames (0 to range-1) apply only with ripple off, so ripple shapes keep a
        // shared cycle length.
        if (mParams.mFramesPerCycleRange != 0) {
            s.framesPerCycle = mParams.mFramesPerCycleBase;
            if (mParams.mRippleType == 0) {
                s.framesPerCycle += rand.nextInt(mParams.mFramesPerCycleRange);
            }
        } else {
            // A touch shortens the cycle, so each new cycle starts from the base again.
            s.framesPerCycle = mParams.mFramesPerCycleBase;
        }
        if (mParams.mRippleType == 0) {
            // STATIC... randomly reassign a new colorScaleIndex
            s.colorScaleIndex = initial ? pickRandomColorIndex(numColors) : s.colorScaleIndexNext;
            // When both mUseBackground and mForceBackground are set and the current color is not
            // 0, next is forced to 0, so shapes return to the background between colors.
            boolean ignoreBackgroundColor = !mParams.mUseBackground || !mParams.mForceBackground || s.colorScaleIndex == 0;

            // Pick a next color that differs from the current one
            for (int i = 0; i < 20; i++) {
                if (ignoreBackgroundColor) {
                    s.colorScaleIndexNext = pickRandomColorIndex(numColors);
                } else {
                    s.colorScaleIndexNext = 0;
                }
                if (numColors == 1 || s.colorScaleIndexNext != s.colorScaleIndex) {
                    break;
                }
            }
        } else {
            // In ripple mode the current color is always 0 and next cycles through 1..numColors-1.
            // Example with 3 colors: 1 becomes (1 % 2) + 1 = 2, and 2 becomes 1.
            s.colorScaleIndex = 0;
            if (!initial) {
                s.colorScaleIndexNext = (s.colorScaleIndexNext % (numColors - 1)) + 1;
            }
        }

        // The look is re-rolled at the start and, when backgrounds are on, each time the shape is
        // back on color 0; && binds tighter than ||.
        if (initial || mParams.mUseBackground && s.colorScaleIndex == 0) {
            if (mParams.mUseIcons) {
                int useOutline = (rand.nextFloat() > mParams.mOutlineFreq) ? 0 : 1;
                int useBuiltin = (mParams.mIconBackgrounds && rand.nextBoolean()) ? 1 : 0;
                // Type code: bit 0 is outline, bit 1 is builtin background and bit 2 is square
                // grid. Example: an outline on a square grid without a builtin background gives 1
                // + 0 + 4 = 5.
                s.setType(useOutline + useBuiltin * 2 + (mParams.hexGrid ? 0 : 4));
            }
            float shrinkScale = 1.0f;
            if (mParams.mSizePerc != 100) {
                // Random size perc from mSizePerc up to 100%
                float sizePerc = (rand.nextInt(100 - mParams.mSizePerc) + mParams.mSizePerc) * 0.01f;
                shrinkScale = sizePerc;
            }
            s.shrinkScale = shrinkScale;
            if (mParams.mShapeType == SHAPE_TYPE_5_VBARS) {
                // Always stretch to current height
                float spriteRatio = mSize / mParams.mSquareWidth;
                s.mBaseScaleX = 1.0f;
                s.mBaseScaleY = 2 * spriteRatio;
            } else if (mParams.mShapeType == SHAPE_TYPE_6_HBARS) {
                // Always stretch to current width
                float spriteRatio = mWidth / mParams.mSquareWidth;
                s.mBaseScaleX = 2 * spriteRatio;
                s.mBaseScaleY = 1.0f;
            } else if (mParams.mShapeType == SHAPE_TYPE_4_CIRCHEX) {
                s.mBaseScaleX = 0.865f;
                s.mBaseScaleY = 0.865f;
            } else if (mParams.mShapeType == SHAPE_TYPE_0_TRIANGLE) {
                // Keep the sprite's aspect ratio
                s.mBaseScaleX = 1.0f;
                // Y is divided by the sprite's ratio so the triangle keeps its proportions.
                float ratio = LightGridModel.getSpriteRatio(s.getSprite());
                s.mBaseScaleY = s.mBaseScaleX / ratio;
            } else {
                s.mBaseScaleX = 1.0f;
                s.mBaseScaleY = 1.0f;
            }
            // With icon backgrounds, angles snap to multiples of 90 (4 choices) on square grids or
            // 60 (6 choices) on hex grids; otherwise any whole degree from 0 to 359 can be picked.
            if (s.mRotate) {
                int angle;
                if (mParams.mIconBackgrounds) {
                    boolean isSquare = !mParams.hexGrid;
                    int segments = (isSquare) ? 90 : 60;
                    int numSegments = 360 / segments;
                    angle = segments * rand.nextInt(numSegments);
                } else {
                    angle = rand.nextInt(360);
                }
                s.setAngle(angle);
            }
        }

        // A slide can start only after the initial pass, for an idle shape on background color 0,
        // with an mSlideFreq percent chance. A random neighbor slot is drawn, so an edge slot (-1)
        // or a busy partner skips the slide this time. The partner moves in while this shape
        // waits.
        if (mParams.mSlideShapes && !initial && s.movingState == Shape.MOVING_STATE_NONE) {
            if (s.colorScaleIndex == 0 && rand.nextInt(100) < mParams.mSlideFreq) {
                int partnerIndex = rand.nextInt(s.numNeighbors);
                int partnerId = s.neighbors[partnerIndex];
                if (partnerId != -1) {
                    Shape n = ss[partnerId];
                    if (n.movingState == Shape.MOVING_STATE_NONE) {
                        n.movingPartner = s;
                        n.movingState = Shape.MOVING_STATE_IN;
                        n.movingCount = 0;
                        n.partnerIndex = partnerIndex;
                        s.movingPartner = n;
                        s.movingState = Shape.MOVING_STATE_WAIT;
                    }
                }
            }
        }

        if (s.colorScaleIndexNext >= mParams.colors.length) {
            // Keep the index within the current color list
            s.colorScaleIndexNext = mParams.colors.length - 1;
        }
    }

    /**
     * mFreqs is read as ascending cumulative thresholds, and the first index whose threshold
     * exceeds the draw is returned. Example: {0.5, 0.8, 1.0} with a draw of 0.65 gives 1. If no
     * threshold exceeds the draw the result stays -1; without mFreqs the choice is uniform.
     */
    private int pickRandomColorIndex(int numColors) {
        int result = -1;
        if (mParams.mFreqs != null) {
            double nextIndexDouble = rand.nextDouble();
            for (int i = 0; i < mParams.mFreqs.length; i++) {
                if (nextIndexDouble < mParams.mFreqs[i]) {
                    result = i;
                    break;
                }
            }
        } else {
            result = rand.nextInt(numColors);
        }
        return result;
    }

    public void setBatteryLevel(float level) {
        mParams.mBatteryLevel = level;
        // The custom list skips entry 0, hence size minus 1 and the +1 on its indices below; at
        // least two usable entries are needed to blend.
        int numColorThreshold = (mParams.mStandardBattColors) ? MyParams.mColorListStandard.size() : mParams.mColorList.size() - 1;
        if (mParams.mUseBattery && numColorThreshold > 1) {
            // A full battery maps to the start of the list. Clamping below 1 keeps high within the
            // list. Example: a threshold of 4 at level 0.5 gives perc 1.5, low 1 and mid 0.5, so
            // custom entries 2 and 3 are averaged.
            float newLevel = 1.0f - mParams.mBatteryLevel;
            if (newLevel >= 1.0f) {
                newLevel = 0.999f;
            } else if (newLevel < 0.0f) {
                newLevel = 0.001f;
            }
            final float perc = newLevel * (numColorThreshold - 1);
            final int low = (int) Math.floor(perc);
            final int high = low + 1;
            final float mid = perc - low;
            ColorScale cs, csn;
            if (mParams.mStandardBattColors) {
                cs = MyParams.mColorListStandard.get(low);
                csn = MyParams.mColorListStandard.get(high);
            } else {
                cs = mParams.mColorList.get(low + 1);
                csn = mParams.mColorList.get(high + 1);
            }
            mParams.colors[1] = new ColorScale(
                    cs.r + (csn.r - cs.r) * mid,
                    cs.g + (csn.g - cs.g) * mid,
                    cs.b + (csn.b - cs.b) * mid
            );
        }
    }

    /**
     * Touch waves and slides run only when sliding or touch is enabled; otherwise each shape just
     * rescales.
     */
    @Override
    public void updatePhysics() {
        super.updatePhysics();

        if (mParams.mSlideShapes || mParams.mUseTouch) {
            processEvents();
            for (int i = 0; i < numSquares; i++) {
                Shape s = ss[i];
                if (s.touchCount != 0) {
                    // We touched this shape...
                    // ...should we notify our neighbors?
                    if (s.touchCount == mParams.mTouchWaveSpeed) {
                        int newDist = s.waveDist + 1;
                        if (newDist <= mParams.mTouchWaveDist) {
                            for (int j = 0; j < s.numNeighbors; j++) {
                                int index = s.neighbors[j];
                                if (index != -1) {
                                    Shape n = ss[index];
                                    // Only touch neighbors that aren't already touched
                                    if (n.touchCount == 0) {
                                        touchShape(s.neighbors[j], false, s.waveId, newDist);
                                    }
                                }
                            }
                        }
                    }

                    // The post-increment compares the old value. Example: with a max time of 30,
                    // touchCount counts 1 through 30 and then resets to 0.
                    if (s.touchCount++ == mParams.mTouchWaveMaxTime) {
                        // reset touch
                        s.touchCount = 0;
                    }
                }
                // A shape in MOVING_STATE_IN animates toward its partner (MOVING_STATE_WAIT). When the
                // slide ends the two swap id, center and neighbors and are re-stored in ss, which
                // keeps ss[id] pointing at the shape that now sits in that cell. Hex shapes scale
                // down and back up along the way: perc 0.25 gives 0.75, 0.5 gives 0.5, and 0.75
                // gives 0.75.
                if (s.movingState == Shape.MOVING_STATE_IN) {
                    // Other shape moving toward me; hex shapes shrink and grow while sliding
                    Shape n = s.movingPartner;
                    if (++s.movingCount != mParams.mSlideTime) {
                        // Example: mSlideTime 20 at count 5 gives perc 0.25, so the shape is drawn
                        // a quarter of the way toward its partner's center.
                        float perc = s.movingCount / (float) mParams.mSlideTime;
                        s.moveOffset.x = (n.center.x - s.center.x) * perc;
                        s.moveOffset.y = (n.center.y - s.center.y) * perc;
                        if (mParams.hexGrid) {
                            s.canvasScale = perc < 0.5f ? (0.5f - perc) + 0.5f : perc;
                        }
                    } else {
                        s.canvasScale = 1.0f;
                        n.movingPartner = null;
                        n.movingState = Shape.MOVING_STATE_NONE;
                        n.movingCount = 0;
                        s.movingPartner = null;
                        s.movingState = Shape.MOVING_STATE_NONE;
                        s.movingCount = 0;
                        s.moveOffset.set(0, 0);
                        // n's cell data is saved first, because n takes s's values before s takes
                        // the saved ones.
                        int idN = n.id;
                        PointF pN = n.center;
                        int[] neighN = n.neighbors;

                        n.id = s.id;
                        n.center = s.center;
                        n.neighbors = s.neighbors;

                        s.id = idN;
                        s.center = pN;
                        s.neighbors = neighN;

                        // Both entries are rewritten because both ids changed.
                        ss[s.id] = s;
                        ss[n.id] = n;
                    }
                }

                s.rescale();
            }
        } else {
            for (int i = 0; i < numSquares; i++) {
                Shape s = ss[i];
                s.rescale();
            }
        }
    }

    /**
     * Drains every queued touch, then applies rain: every mRainLimit calls, one random shape gets
     * a primary touch in the current wave.
     */
    protected void processEvents() {
        for (; ; ) {
            TouchEvent event = mEventQueue.poll();
            if (event == null) break;
            processTouchEvent(event);
        }
        if (mParams.mRainLimit != 0) {
            if (++mRainCounter >= mParams.mRainLimit) {
                mRainCounter = 0;
                touchShape(rand.nextInt(numSquares), true, mWaveId, 0);
            }
        }
    }

    /**
     * Converts pixels to units, removes the touch offset and the pan shift, and truncates by the
     * pitch. Rows are counted from the far end. Example square grid: numY 9, pitch 12, offset
     * -1.875 and unitY 30 give 9 - 1 - 2 = 6. Odd hex columns are raised by hdy and use an
     * adjustment of 2.
     */
    protected void processTouchEvent(TouchEvent te) {
        Logger.e("TEST", "x: " + te.x + ", y: " + te.y);
        Logger.e("TEST", "  numX: " + numX);
        Logger.e("TEST", "  numY: " + numY);
        Logger.e("TEST", "  mPpu: " + mPpu);
        float unitX = te.x / mPpu;
        int xspot = (int) ((unitX - mTouchOffsetX - mShiftOffsetX) / mTouchDivisorX);
        Logger.e("TEST", "  ux: " + unitX);
        Logger.e("TEST", "  offsetX: " + offsetX);
        Logger.e("TEST", "  mShiftOffsetX: " + mShiftOffsetX);
        Logger.e("TEST", "  mTouchOffsetX: " + mTouchOffsetX);
        Logger.e("TEST", "  mTouchDivisorX: " + mTouchDivisorX);
        float extraTouchSpace = 0;
        int yspotAdjust = 1;
        if (mParams.hexGrid) {
            if (xspot % 2 == 1) {
                extraTouchSpace = (float) -hdy;
                yspotAdjust = 2;
            }
        }
        float unitY = (te.y / mPpu) + extraTouchSpace;
        int yspot = (numY - yspotAdjust) - (int) ((unitY - mTouchOffsetY) / mTouchDivisorY);
        Logger.e("TEST", "  uy: " + unitY);
        Logger.e("TEST", "  mTouchOffsetY: " + mTouchOffsetY);
        Logger.e("TEST", "  mTouchDivisorY: " + mTouchDivisorY);
        int index = xspot + numX * yspot;
        Logger.e("TEST", "sx: " + xspot + ", sy: " + yspot + ", index: " + index);

        touchShape(index, true, mWaveId, 0);
    }

    /**
     * The first wave to reach a shape claims it, and secondary touches from a wave that already
     * reached it stop there. A primary touch on an already claimed shape bumps mWaveId once, so it
     * starts a fresh wave.
     */
    private void touchShape(int index, boolean primary, int waveId, int waveDist) {
        if (index < 0 || index >= numSquares) return;
        Shape s = ss[index];
        Logger.e("TEST", "   " + s.x + " " + s.mCurX + " " + (s.x - s.mCurX));
        if (s.waveId < waveId) {
            // first touch on this shape
            s.waveId = waveId;
        } else if (!primary) {
            // already reached by this wave
            return;
        } else {
            if (mWaveId == waveId) {
                ++mWaveId;
            }
            s.waveId = mWaveId;
        }
        s.waveDist = waveDist;
        // Brighten compresses the rest of the cycle into 20 frames while keeping the position as a
        // fraction of the cycle. Example: framesPerCycle 100, count 60 and next not 0 give diff 40
        // and scale 0.5, so count becomes 30 and framesPerCycle 50.
        if (mParams.mTouchBrighten && mParams.mRippleType == 0) {
            // If s is moving toward its partner, don't touch it
            if (s.movingState != Shape.MOVING_STATE_WAIT) {
                final int newDiff = 20;

                int diff;
                // When heading to color 0, the indices swap so the shape heads back toward its
                // color. Example: count 40 gives scale 0.5, so count becomes 20 and framesPerCycle
                // 40.
                if (s.colorScaleIndexNext == 0) {
                    s.colorScaleIndexNext = s.colorScaleIndex;
                    s.colorScaleIndex = 0;
                    diff = s.count;
                } else {
                    diff = s.framesPerCycle - s.count;
                }

                if (diff == 0) {
                    s.framesPerCycle = s.count + newDiff;
                } else {
                    // newCount is the same percentage of the cycle (appropriate for sine)
                    double scale = newDiff / (double) diff;
                    s.count *= scale;
                    s.framesPerCycle = s.count + newDiff;
                }
            }
        }
        // Only an idle timer is started, so a repeated touch does not restart a wave already
        // spreading from this shape.
        if (s.touchCount == 0) {
            ++s.touchCount;
        }
    }

    @Override
    public void onOffsetsChanged(float xOffset) {
        super.onOffsetsChanged(xOffset);
        Logger.e("TEST", "onOffsetsChanged: " + xOffset);
        if (mParams.mShapeType != SHAPE_TYPE_6_HBARS) {
            // The offset is mapped to -1..1 and scaled by the pitch and shift columns. Example:
            // xOffset 1, amount 9.232 and 1 column give mShiftOffsetX -9.232, which
            // processTouchEvent then subtracts.
            float screenPos = 2.0f * (xOffset - 0.5f);
            mShiftOffsetX = -mParams.mScreenShiftAmountByShape * screenPos * mParams.mShiftColumns;
            Logger.i("TEST", "  mScreenShiftAmountByShape: " + mParams.mScreenShiftAmountByShape);
            Logger.i("TEST", "  screenPos: " + screenPos);
            Logger.i("TEST", "  mParams.mShiftColumns: " + mParams.mShiftColumns);
            Logger.i("TEST", "    mShiftOffsetX: " + mShiftOffsetX);
        } else {
            // Bars do not pan, so a shift left from another shape is dropped.
            mShiftOffsetX = 0f;
        }
    }

    /**
     * Battery fraction is level / scale, falling back to 1.0 (full) when either extra is missing.
     * Example: 45 of 100 gives 0.45.
     */
    private BroadcastReceiver batteryLevelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int rawlevel = intent.getIntExtra("level", -1);
            int scale = intent.getIntExtra("scale", -1);
            float level = 1.0f;
            if (rawlevel >= 0 && scale > 0) {
                level = (float) rawlevel / scale;
            }
            setBatteryLevel(level);
        }
    };
    private IntentFilter batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    /**
     * Raised on each ACTION_DOWN and when a primary touch restarts a claimed shape; touchShape
     * compares shape wave ids against it.
     */
    private int mWaveId;
    /**
     * A concurrent queue so that onTouchEvent can add events while processEvents polls them.
     */
    protected ConcurrentLinkedQueue<TouchEvent> mEventQueue = new ConcurrentLinkedQueue<TouchEvent>();
    private int mRainCounter = 0;
    /**
     * Set by onNewScene for the current shape type and read by processTouchEvent.
     */
    float mTouchOffsetX;
    float mTouchOffsetY;
    float mTouchDivisorX;
    float mTouchDivisorY;
    boolean moving = false;

    /**
     * Every event, including moves, queues one TouchEvent per pointer, so dragging touches the
     * shapes along the path.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        if (mParams.mUseTouch) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Each discrete touch gets a new id
                ++mWaveId;
            }

            for (int i = 0; i < event.getPointerCount(); i++) {
                TouchEvent te = new TouchEvent(event.getX(i), event.getY(i), event.getAction());
                mEventQueue.add(te);
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * Exceptions are swallowed, so unregistering a receiver that was never registered does not
     * propagate.
     */
    private void listenToBattery(boolean useBattery) {
        try {
            if (useBattery) {
                context.registerReceiver(batteryLevelReceiver, batteryLevelFilter);
            } else {
                context.unregisterReceiver(batteryLevelReceiver);
            }
        } catch (Exception e) {
            // Registration failures are ignored
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();

        // Drops the battery receiver registered by onNewScene.
        listenToBattery(false);
    }

    @Override
    public void handleLegacyPrefs(SharedPreferences prefs) {
        super.handleLegacyPrefs(prefs);

        // The HANDLED_LEGACY flag is committed only with the final commit, after ThemeManager has
        // migrated. If the migration throws, the flag stays unset and the migration runs again
        // next time. The ignore flag is committed true before the migration and false after it.
        String prefName = "HANDLED_LEGACY";
        boolean handledLegacy = prefs.getBoolean(prefName, false);
        if (!handledLegacy) {
            SharedPreferences.Editor medit = prefs.edit();
            // Flag the following changes to be ignored
            medit.putBoolean("ignore", true);
            medit.commit();
            medit.putBoolean(prefName, true);
            ThemeManager.handleLegacyPrefs(prefs);
            medit.putBoolean("ignore", false);
            medit.commit();
        }
    }
}
