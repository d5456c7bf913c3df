/*
 * Runs a step-by-step drill on one multiplication table. It starts with the multipliers 0, 1 and
 * 2, then adds the multipliers 3 to 10 one at a time, in random order, as selections are removed.
 * Each answer is checked against table × _current and reported to the INatGame listener. Each
 * answer's value is also pushed into a NatScore titled "easy-mult-<table>", which save lowers and
 * then stores. register must be called before isCorrect, because sendCurrent uses _listener
 * directly.
 */
package org.jalroza.parcoeur.Models;

import com.badlogic.gdx.Gdx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.jalroza.parcoeur.Stages.INatGame;
import org.jalroza.parcoeur.Stages.ParCoeurGame;

public class NatExerciseEasyLearnMult extends NatExercise<Integer> {
    private final NatScore _score;

    /**
     * Starts at 4, above the threshold of 3, so the first removeSelection draws a new multiplier
     * at once.
     */
    private int _times = 4;
    private int _current;
    private int _next;
    private List<Integer> _numbers;
    /**
     * Set to eleven zeros.
     */
    private int[] _sels;
    private INatGame _listener;

    private final int _table;

    public NatExerciseEasyLearnMult(int table) {
        super();

        _numbers = new ArrayList<>(Arrays.asList(3, 4, 5, 6, 7, 8, 9, 10));
        _sels = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        _table = table;

        // Starting pool that selections are drawn from: 0 and 1 appear three times each, 2 appears
        // four times.
        _list = new ArrayList<>(Arrays.asList(0, 0, 0, 1, 1, 1, 2, 2, 2, 2));

        _score = new NatScore("easy-mult-" + table);
    }

    @Override
    public boolean isCorrect(int number) {
        if(number == _current * _table) {
            sendCurrent(_current, false);
            return true;
        }
        else {
            sendCurrent(_current, true);
            return false;
        }
    }

    @Override
    public int[] getSelection() {
        return new int[]{_table, _current};
    }

    @Override
    public int getSolution() {
        return _table * _current;
    }

    @Override
    public int[] getNewSelection() {
        _selectionIdx = _random.nextInt(_list.size());

        // S'il est déjà présent, prendre le premier différent depuis le début
        if(_list.get(_selectionIdx) == _current) {
            _selectionIdx = 0;
            while(_selectionIdx < _list.size()) {
                if (_list.get(_selectionIdx) != _current) break;
                _selectionIdx++;
            }

            // If every entry equals _current, the scan runs off the end and index 0 is used, so
            // the same multiplier comes again.
            if(_selectionIdx == _list.size()) _selectionIdx = 0;
        }

        _current = _list.get(_selectionIdx);

        return new int[]{_table, _current};
    }

    @Override
    public int get(String name) {
        if(Objects.equals(name, "table")) return _table;
        return -1;
    }

    @Override
    public void save(ParCoeurGame game, long start, long duration) {
        game.appendHistory(_score.title, start, duration - _totalPause);

        // Retirer des essais
        _score.attempts[0] -= 2;
        _score.attempts[1] -= 2;

        // Rows 0 and 1 lose 2 attempts and rows 2 to 10 lose 3. This happens after the history
        // entry is added and before the score is stored.
        for(int i = 2 ; i < _score.attempts.length ; i++) _score.attempts[i] -= 3;

        _score.save(game);
    }

    @Override
    public void pushStep(float val) {
        _score.push(_current, val);
    }

    @Override
    public void removeSelection() {
        super.removeSelection();
        // A new multiplier is added once when drawn, then once more on each of the next three
        // removals (_times goes 0→1→2→3). So it ends with four entries before the next one is
        // drawn. Once _numbers is empty, the pool only shrinks.
        if(_times < 3) {
            _times++;
            _list.add(_next);
        }
        else if(!_numbers.isEmpty()) {
            _times = 0;

            int index = _random.nextInt(_numbers.size());
            _next = _numbers.get(index);
            _numbers.remove(index);

            _list.add(_next);
        }

        Gdx.app.log("NatExerciseEasyLearnAdd", _list.toString());
    }

    public void register(INatGame l) {
        _listener = l;
    }

    private void sendCurrent(int n, boolean set) {
        _listener.sendCurrent(n, set);
    }

    public int getTable() {
        return _table;
    }
}
