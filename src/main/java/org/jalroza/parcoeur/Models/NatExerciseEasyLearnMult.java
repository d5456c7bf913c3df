package org.jalroza.parcoeur.Models;

import com.badlogic.gdx.Gdx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.jalroza.parcoeur.Stages.INatGame;
import org.jalroza.parcoeur.Stages.ParCoeurGame;

/**
 * Gradual drill for one table: starts from multipliers 0, 1 and 2, then adds one new multiplier
 * from 3 to 10 at a time.
 */
public class NatExerciseEasyLearnMult extends NatExercise<Integer> {
    private final NatScore _score;

    private int _times = 4;
    private int _current;
    private int _next;
    private List<Integer> _numbers;
    private int[] _sels;
    private INatGame _listener;

    private final int _table;

    public NatExerciseEasyLearnMult(int table) {
        super();

        Integer[] arr = new Integer[]{3, 4, 5, 6, 7, 8, 9, 10};
        List<Integer> numbers = Arrays.asList(arr);

        _numbers = new ArrayList<>(numbers);
        // Unused by the shown code.
        _sels = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        _table = table;

        int[] init = new int[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 2};
        List<Integer> test = Arrays.asList(init[0], init[1], init[2], init[3], init[4],
                init[5], init[6], init[7], init[8], init[9]);
        _list = new ArrayList<>(test);

        String key = "easy-mult-" + table;
        _score = new NatScore(key);
    }

    @Override
    public boolean isCorrect(int number) {
        int p = _current;
        if(number == p * _table) {
            sendCurrent(p, false);
            return true;
        }
        else {
            sendCurrent(p, true);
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
    public void save(ParCoeurGame game, long start, long finish) {
        game.appendHistory(_score.title, start, finish - _totalPause);

        // Retirer des essais
        _score.attempts[0] -= 2;
        _score.attempts[1] -= 2;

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
        // After a multiplier is introduced it is appended again for a total of four additions
        // before the next new one; _times starts at 4 so the first call picks a new multiplier
        // straight away.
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

    private void sendCurrent(int myInt, boolean value) {
        // register must be called before isCorrect, or this throws a NullPointerException.
        _listener.sendCurrent(myInt, value);
    }

    public int getTable() {
        return _table;
    }
}
