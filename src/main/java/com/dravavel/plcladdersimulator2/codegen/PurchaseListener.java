/*
 * Receives purchase and restore callbacks from the gdx-pay PurchaseObserver and turns them into
 * feature state in ArduinoCodeGen, LandSpace and LandSpace.gameInstance. Each callback that
 * changes state wraps the work in Gdx.app.postRunnable, so the changes run on the libGDX render
 * thread rather than on the thread that made the callback. Three product identifiers are matched
 * by exact string. Each one is tied to an ArduinoCodeGen enable call, a gameInstance key and a
 * feedback colour. A restore grants every product found and runs the denial path for every product
 * missing.
 */
package com.dravavel.plcladdersimulator2.codegen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;
import com.dravavel.plcladdersimulator2.LandSpace;

//listens for IAP events
public class PurchaseListener implements PurchaseObserver {

    @Override
    public void a() {
        Gdx.app.a("IAP", "Installed");
    }

    @Override
    public void a(Throwable t) {
        Gdx.app.b("IAP", "Error when trying to install PurchaseManager", t);
    }

    /**
     * New purchases take the same path as other grants, with restored set to false so the result
     * screen gets feedback.
     */
    @Override
    public void handlePurchase(Transaction transaction) {
        applyPurchase(transaction, false);
    }

    /**
     * The restored flag only controls the feedback fields; the feature and key updates are the
     * same either way.
     */
    protected void applyPurchase(final Transaction transaction, final boolean restored) {
        Gdx.app.a("gdxPay", "purchased");
        // The Transaction is captured final by the Runnable and read later on the render thread.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                // When transaction.c() is false nothing below runs, not even feedbackChanged, so
                // the screen is left as it was.
                if(transaction.c()){
                    // An identifier that matches none of the three products grants nothing, but
                    // for a new purchase feedbackChanged is still set below without a new
                    // feedbackState.
                    if(transaction.a().equals("unlock_all_614")){
                        ArduinoCodeGen.enableBoardFeaturesA();
                        // Each grant passes its product's key and true to gameInstance.a, then
                        // calls gameInstance.a() with no arguments, in that order.
                        LandSpace.gameInstance.a("aoNankinjoo", true);
                        LandSpace.gameInstance.a();
                        if(!restored) LandSpace.feedbackState = LandSpace.FeedbackState.GRANTED_BLUE;
                    }else if(transaction.a().equals("unlock_boards_987")){
                        ArduinoCodeGen.enableBoardFeaturesB();
                        LandSpace.gameInstance.a("akaNankinjoo", true);
                        LandSpace.gameInstance.a();
                        if(!restored) LandSpace.feedbackState = LandSpace.FeedbackState.GRANTED_RED;
                    }else if(transaction.a().equals("unlock_serial_pc_828")){
                        ArduinoCodeGen.enableBoardFeaturesC();
                        LandSpace.gameInstance.a("midoriNankinjoo", true);
                        LandSpace.gameInstance.a();
                        if(!restored) LandSpace.feedbackState = LandSpace.FeedbackState.GRANTED_GREEN;
                    }
                    // A new purchase shows its padlock's message on the result screen.
                    if(!restored) LandSpace.feedbackChanged = true;
                }
            }
        });
    }

    @Override
    public void handleRestore(final Transaction[] transactions) {
        if(transactions != null){
            Gdx.app.a("IAP", "What: " + transactions.length);
            if(transactions.length > 0){
                Gdx.app.a("IAP", "length: " + transactions.length);
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // Each flag starts true and is cleared only by a matching transaction
                        // whose c() is true, so a duplicate entry grants again while a failing
                        // entry leaves its product denied.
                        boolean blue = true;
                        boolean red = true;
                        boolean green = true;
                        for (Transaction transaction : transactions) {
                            if(transaction.a().equals("unlock_all_614")){
                                if(transaction.c()){
                                    Gdx.app.a("IAP", "blue restored");
                                    ArduinoCodeGen.enableBoardFeaturesA();
                                    LandSpace.gameInstance.a("aoNankinjoo", true);
                                    LandSpace.gameInstance.a();
                                    blue = false;
                                }
                            }else if(transaction.a().equals("unlock_boards_987")){
                                if(transaction.c()){
                                    Gdx.app.a("IAP", "red restored");
                                    ArduinoCodeGen.enableBoardFeaturesB();
                                    LandSpace.gameInstance.a("akaNankinjoo", true);
                                    LandSpace.gameInstance.a();
                                    red = false;
                                }
                            }else if(transaction.a().equals("unlock_serial_pc_828")){
                                if(transaction.c()){
                                    Gdx.app.a("IAP", "green restored");
                                    ArduinoCodeGen.enableBoardFeaturesC();
                                    LandSpace.gameInstance.a("midoriNankinjoo", true);
                                    LandSpace.gameInstance.a();
                                    green = false;
                                }
                            }
                        }
                        // Example: an array with only "unlock_boards_987" passing c() clears red,
                        // so the blue and green denial blocks run and their keys are passed with
                        // false.
                        if(blue){
                            Gdx.app.a("IAP", "blue denied");
                            ArduinoCodeGen.enableBoardFeaturesD();
                            LandSpace.gameInstance.a("aoNankinjoo", false);
                            LandSpace.gameInstance.a();
                        }
                        if(red){
                            Gdx.app.a("IAP", "red denied");
                            ArduinoCodeGen.enableBoardFeaturesE();
                            LandSpace.gameInstance.a("akaNankinjoo", false);
                            LandSpace.gameInstance.a();
                        }
                        if(green){
                            Gdx.app.a("IAP", "green denied");
                            ArduinoCodeGen.disableSerialFeature();
                            LandSpace.gameInstance.a("midoriNankinjoo", false);
                            LandSpace.gameInstance.a();
                        }
                        // The restored state is applied only while LandSpace.edited is false;
                        // otherwise only the feature flags and keys change.
                        if(!LandSpace.edited) ArduinoCodeGen.setRestoredState();
                    }
                });
            }else{
                // An empty array is handled like a null one: all three products go through their
                // denial calls and keys in the same order as in the per-product blocks.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        Gdx.app.a("IAP", "all denied");
                        ArduinoCodeGen.enableBoardFeaturesD();
                        LandSpace.gameInstance.a("aoNankinjoo", false);
                        LandSpace.gameInstance.a();
                        ArduinoCodeGen.enableBoardFeaturesE();
                        LandSpace.gameInstance.a("akaNankinjoo", false);
                        LandSpace.gameInstance.a();
                        ArduinoCodeGen.disableSerialFeature();
                        LandSpace.gameInstance.a("midoriNankinjoo", false);
                        LandSpace.gameInstance.a();
                        if(!LandSpace.edited) ArduinoCodeGen.setRestoredState();
                    }
                });
            }
        }else{
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    Gdx.app.a("IAP", "all denied");
                    ArduinoCodeGen.enableBoardFeaturesD();
                    LandSpace.gameInstance.a("aoNankinjoo", false);
                    LandSpace.gameInstance.a();
                    ArduinoCodeGen.enableBoardFeaturesE();
                    LandSpace.gameInstance.a("akaNankinjoo", false);
                    LandSpace.gameInstance.a();
                    ArduinoCodeGen.disableSerialFeature();
                    LandSpace.gameInstance.a("midoriNankinjoo", false);
                    LandSpace.gameInstance.a();
                    if(!LandSpace.edited) ArduinoCodeGen.setRestoredState();
                }
            });
        }

    }

    @Override
    public void b() {
        Gdx.app.a("gdxPay", "cancelled");
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                ArduinoCodeGen.setFailedState();
            }
        });

    }

    @Override
    public void b(Throwable t) {
        Gdx.app.b("IAP", "Error restoring purchases: ", t);
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                if(!LandSpace.edited) ArduinoCodeGen.setErrorState();
            }
        });
    }

    @Override
    public void c(Throwable t) {
        Gdx.app.b("gdxPay", "error" + t);
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                ArduinoCodeGen.setErrorState();
            }
        });

    }
}
