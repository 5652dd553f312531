/*
 * Animates a teapot sprite pouring into three cups on an engine scene. startAnimation swaps in the
 * pouring image, and a chain of actions then lifts the teapot and moves it right to each cup in
 * turn. At each cup it tilts, shows the water sprite, reports the cup through onCupPoured and
 * tilts back. It then returns left and lowers, the first image comes back, and onAnimationFinished
 * resets idle and notifies the callback. A paused action stores itself in the engine under a
 * "pourTea_..." key, and a later stage re-adds it from there.
 */
package oms.mmc.pourtea;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R;
import oms.mmc.widget.graphics.anim.Action;
import oms.mmc.widget.graphics.anim.Engine;
import oms.mmc.widget.graphics.anim.Scene;
import oms.mmc.widget.graphics.anim.Sprite;

public class TeaPourAnimator extends Scene {

    private Rect bounds = new Rect();
    /**
     * Cup i's x is cupPositions[i][0], for indices 0 to 2. Unset entries stay {0, 0}.
     */
    private int[][] cupPositions = new int[3][2]; //位置

    private int centerX;
    private float moveStep;
    private TeaPourCallback callback;
    /**
     * Guards startAnimation against overlapping runs. It is false from the start of a run until
     * onAnimationFinished.
     */
    public boolean idle = true; //空闲
    private Sprite waterSprite; //水

    public TeaPourAnimator() {
    }

    /**
     * 开始一个动画序列
     *
     * @param clickedSprite
     */
    private void startPourSequence(final Sprite clickedSprite) {
        addAction(0,
                new Action() {
                    private Sprite teapot;
                    int index = 0; //杯子索引
                    float cupDistance;

                    @Override
                    protected void onStart() {
                        super.onStart();
                        teapot = (Sprite) getEngine().findByTag("pourTea_teapot");
                        // The teapot stops once its x reaches the cup's x plus 0.58 of its own
                        // width. Example: a width of 200 gives 116, so for a cup at x 100 it moves
                        // right by moveStep until x is at least 216.
                        cupDistance = teapot.getWidth() * 0.58f;
                        // Stores the start x in the outer field as the target of the return leg.
                        teapotX = teapot.getPosition()[0];
                    }

                    private void pourCup(Sprite clickedSprite, int i) {
                        // The cup index rides on the teapot for the filling stage. This action is
                        // stored as the x-move guide so the tilt stage can re-add it.
                        clickedSprite.putExtra("cupIndex", i);
                        getEngine().put("pourTea_moveXGuide", this);
                        startTiltSequence(clickedSprite);
                    }

                    @Override
                    public void onUpdate() {
                        if (teapot != null) {
                            float[] teapotPos = teapot.getPosition();
                            float teapotX = teapotPos[0];
                            // After the third cup (index 3), the teapot moves left to the start x,
                            // and then the stored lift action is re-added to lower it.
                            if (index > 2 && TeaPourAnimator.this.teapotX < teapotX) {
                                teapot.move(-moveStep, 0);
                            } else if (index > 2 && TeaPourAnimator.this.teapotX >= teapotX) {
                                TeaPourAnimator.this.addAction(0, (Action) getEngine().get("pourTea_moveYGuide"));
                            } else {
                                if (cupPositions[index][0] + cupDistance > teapotX) {
                                    teapot.move(moveStep, 0);
                                } else {
                                    pourCup(teapot, index);
                                    index++;
                                }
                            }
                        }
                    }
                });
    }

    /**
     * A local of the same name shadows this field inside the x-move action, hence the qualified
     * access there.
     */
    private float teapotX;

    /**
     * 茶壶斜着向杯子
     *
     * @param clickedSprite
     */
    private void startTiltSequence(final Sprite clickedSprite) {
        addAction(0,
                new Action() {
                    private Sprite teapot;
                    // Updates 0 to 8 rotate by -5 each. Update 9 flips the sign and starts the
                    // filling without rotating. When the action is re-added, updates 10 to 18
                    // rotate by +5, so nine steps each way bring the teapot level again.
                    int tiltDirection = -5;
                    int tiltAngle = -1;

                    @Override
                    protected void onStart() {
                        super.onStart();
                        teapot = (Sprite) getEngine().findByTag("pourTea_teapot");
                    }

                    @Override
                    public void onUpdate() {
                        if (teapot != null) {
                            tiltAngle++;
                            if (tiltAngle == 9) {
                                tiltDirection = -tiltDirection;
                                getEngine().put("pourTea_rotateGuide", this);
                                startCupFilling(teapot);
                            } else {
                                // From update 18 on, the stored x-move action is re-added so the
                                // teapot continues to the next cup.
                                if (tiltAngle >= 18) {
                                    TeaPourAnimator.this.addAction(0, (Action) getEngine().get("pourTea_moveXGuide"));
                                }
                                teapot.rotate(tiltDirection, new float[0]);
                            }
                        }
                    }
                });
    }

    /**
     * 倒完一杯茶后调用
     *
     * @param i 杯子索引
     */
    protected void onCupPoured(int i) {
    }

    private void startCupFilling(final Sprite teapot) {
        float[] arrayOfFloat = teapot.mapPoints(new float[]{});
        // Places the water from the first two values mapPoints returns: half its width to the left
        // and half its height below.
        waterSprite.setX(arrayOfFloat[0] - waterSprite.getWidth() / 2);
        waterSprite.setY(arrayOfFloat[1] + waterSprite.getHeight() / 2);

        getEngine().addSprite(0, waterSprite);
        addAction(0,
                new Action() {
                    @Override
                    public void onUpdate() {
                        if (teapot != null) {
                            // The action removes itself on its first update, so the delay below is
                            // posted only once per cup.
                            TeaPourAnimator.this.removeAction(this);
                            // For each cup, onCupPoured runs 1700 ms after the water appears.
                            // Another 200 ms later the water is removed and the tilt action is
                            // re-added to tilt back.
                            getEngine().postDelayed(new Runnable() {
                                int waterFilled = 0;

                                @Override
                                public void run() {
                                    if (waterFilled == 0) {
                                        onCupPoured((int) teapot.getExtra("cupIndex"));
                                        waterFilled++;
                                        getEngine().postDelayed(this, 200);
                                    } else {
                                        getEngine().removeSprite(waterSprite);
                                        TeaPourAnimator.this.addAction(0, (Action) getEngine().get("pourTea_rotateGuide"));
                                    }
                                }
                            }, 1700);
                        }
                    }
                });
    }

    private void startRestoreSequence() {
        addAction(0, new Action() {
            private Sprite teapot;
            // Frames 0 to 29 move the teapot up by deltaY each. Frame 30 reverses deltaY, stores
            // this action as the y-move guide and starts the x-moves without moving. When the
            // action is re-added after the cups, frames 31 to 60 move down by the same steps, so
            // the teapot ends where it began.
            int frames = -1;
            float deltaY = -waterSprite.getHeight() / 28.0F;
            int deltaX = -4;
            float scale = 1.02F;

            @Override
            protected void onStart() {
                super.onStart();
                this.teapot = ((Sprite) getEngine().findByTag("pourTea_teapot"));
            }

            @Override
            public void onUpdate() {
                if (this.teapot != null) {
                    this.frames += 1;
                    if (this.frames == 30) {
                        this.scale = (1.0F / this.scale);
                        this.deltaY = (-this.deltaY);
                        this.deltaX = (-this.deltaX);
                        getEngine().put("pourTea_moveYGuide", this);
                        TeaPourAnimator.this.startPourSequence(this.teapot);
                    } else {
                        // Frame 60 ends the run: it drops this action, brings back the first
                        // teapot image at bounds size and reports completion.
                        if (this.frames == 60) {
                            getScene().removeAction(this);


                            Bitmap localBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.new_taisui_teapot1);
                            Bitmap localBitmap2 = Bitmap.createScaledBitmap(localBitmap, TeaPourAnimator.this.bounds.width(), TeaPourAnimator.this.bounds.height(), false);

                            localBitmap.recycle();

                            this.teapot.setBitmap(localBitmap2);
                            TeaPourAnimator.this.onAnimationFinished();
                        }
                        this.teapot.move(0.0F, this.deltaY);
                    }
                }
            }
        });
    }

    protected void setCupPosition(int paramInt, int[] paramArrayOfInt) {
        this.cupPositions[paramInt] = paramArrayOfInt;
    }

    protected void setBounds(Rect rect) {
        this.bounds = rect;
    }

    public void setCallback(TeaPourCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // Each x step is 1/100 of the engine width, for example 10.8 px on an engine 1080 px wide.
        this.moveStep = getEngine().getWidth() / 100.0F;
        this.centerX = ((int) this.bounds.exactCenterX());

        // setBounds must be called before this, because both loaders size their bitmaps from
        // bounds.
        loadTeapot();
        loadWater();
    }

    protected void loadTeapot() {

        Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.new_taisui_teapot1);
        Bitmap scaled;
        try {
            scaled = Bitmap.createScaledBitmap(bitmap, bounds.width(), bounds.height(), false);
        } catch (Exception e) {

            bounds = new Rect();
            scaled = Bitmap.createScaledBitmap(bitmap, bounds.width(), bounds.height(), false);
        } finally {
            bitmap.recycle();
        }

        Sprite teapot = new Sprite(scaled);
        teapot.setTag("pourTea_teapot");
        teapot.setX(bounds.exactCenterX());
        teapot.setY(bounds.exactCenterY());
        getEngine().addSprite(teapot);

    }

    protected void loadWater() {
        Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.new_taisui_tea_water);

        // The water is 5/12 of the bounds width, and its height keeps the image's aspect ratio.
        // Example: bounds 600 wide give a width of 250, and a 100×160 image then gives a height of
        // 400.
        int width = bounds.width() * 5 / 12;
        int height = (int) ((width / (float) bitmap.getWidth()) * bitmap.getHeight());

        Bitmap water = Bitmap.createScaledBitmap(bitmap, width, height, false);
        bitmap.recycle();

        waterSprite = new Sprite(water);
    }

    public void startAnimation() {
        if (idle) {
            // setCallback must be called first. Calls made while a run is going are ignored.
            callback.onAnimationStart();
            idle = false;
            final Engine trickRunner = getEngine();
            if (trickRunner != null) {
                // After 5 ms the teapot gets the pouring image, the engine runs at 30 fps and the
                // lift begins.
                trickRunner.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.new_taisui_teapot2);
                        bitmap = Bitmap.createScaledBitmap(bitmap, bounds.width(), bounds.height(), false);
                        final Sprite teapot = (Sprite) getEngine().findByTag("pourTea_teapot");
                        teapot.setBitmap(bitmap);
                        getEngine().setFps(30);
                        startRestoreSequence();
                    }
                }, 5);
            }
        }
    }

    protected void onAnimationFinished() {
        // idle is reset before the callback runs, so the callback can start the next run.
        idle = true;
        callback.onAnimationEnd();
    }

    public void stopAnimation() {
        getEngine().stop();
        getEngine().release();
    }
}
