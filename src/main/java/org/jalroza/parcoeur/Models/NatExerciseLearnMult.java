/*
 * Drills one multiplication table with the multipliers 0 to 10, drawn at random. Each value passed
 * to pushStep is added to the NatScore row of the current multiplier. save then appends the
 * history entry and stores the score under "mult-<table>".
 */
package org.jalroza.parcoeur.Models;

import java.util.ArrayList;
import java.util.Objects;

import org.jalroza.parcoeur.Stages.ParCoeurGame;

public class NatExerciseLearnMult extends NatExercise<Integer> {

    private final int _table;
    private final NatScore _score;

    public NatExerciseLearnMult(int table) {
        super();
        _table = table;
        _list = new ArrayList<>(11);

        // The value at each index equals the index, so _list.get(_selectionIdx) serves as the
        // multiplier and as the NatScore row in pushStep.
        for(int i = 0 ; i < 11 ; i++) _list.add(i);
        _score = new NatScore("mult-"+_table);
    }

    @Override
    public boolean isCorrect(int number) {
        return number == _list.get(_selectionIdx) * _table;
    }

    @Override
    public int[] getSelection() {
        return new int[]{_table, _list.get(_selectionIdx)};
    }

    @Override
    public int getSolution() {
        return _table * _list.get(_selectionIdx);
    }

    @Override
    public int[] getNewSelection() {
        _selectionIdx = _random.nextInt(_list.size());
        return new int[]{_table, _list.get(_selectionIdx)};
    }

    @Override
    public int get(String name) {
        if(Objects.equals(name, "table")) return _table;
        return -1;
    }

    @Override
    public void save(ParCoeurGame game, long start, long duration) {
        game.appendHistory(_score.title, start, duration - _totalPause);
        _score.save(game);
    }

    @Override
    public void pushStep(float val) {
        _score.push(_list.get(_selectionIdx), val);
    }
}
