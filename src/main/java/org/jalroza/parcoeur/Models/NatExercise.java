/*
 * Base for an exercise that works through items in _list until it is empty while tracking paused
 * time. Subclasses fill _list and _selectionIdx and supply selection, answer checking and saving;
 * removeSelection drops the chosen item and isFinished reports an empty list. stopDuration and
 * startDuration bracket each pause, adding its length to _totalPause.
 */
package org.jalroza.parcoeur.Models;

import com.badlogic.gdx.Gdx;

import java.util.ArrayList;
import java.util.Random;

import org.jalroza.parcoeur.Stages.ParCoeurGame;

public abstract class NatExercise<T> {

    public enum ExoType { LEARN_MULT, LEARN_MULT_CHLG, LEARN_MULT_HOLE, LEARN_MULT_BY_DGTS, LEARN_MULT_UTH,
                          LEARN_DIV_SIMPLE,
                          LEARN_PROG_MULT, LEARN_EASY_MULT_TWENTY_FIVE, LEARN_MULT_TWENTY_FIVE, NONE }

    ArrayList<T> _list;
    int _selectionIdx;
    private long _startPause;
    long _totalPause =0;
    final Random _random = new Random();

    public abstract int get( String s );
    public abstract int[] getNewSelection();
    public abstract int[] getSelection();
    public abstract boolean isCorrect( int res );
    public abstract int getSolution(  );
    public abstract void pushStep( float fps );
    public abstract void save(ParCoeurGame parCoeur, long startTime, long duration );

    /**
     * Expects stopDuration first; while _startPause is still 0 it adds the full current epoch
     * time.
     */
    public void startDuration() {
        _totalPause += System.currentTimeMillis() - _startPause;
        Gdx.app.log("NatExercise","Total pause: "+_totalPause);
    }

    public void stopDuration() {
        _startPause = System.currentTimeMillis();
    }

    public boolean isFinished() {
        return _list.isEmpty();
    }
    public void removeSelection() {
        _list.remove(_selectionIdx);
    }
}
