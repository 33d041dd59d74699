/*
 * Reduces a batch of PitchDifference readings to one reading. It picks the note that occurs most
 * often, keeps only the readings of that note, and averages their deviation and percent values.
 * extractMostFrequentNote and filterByNote are the package-visible steps of that process.
 */
package com.rl.sound.extract.sound;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Sampler {
    public static PitchDifference calculateAverageDifference(List<PitchDifference> data) {
        Note n = extractMostFrequentNote(data);
        double totalCentsError = 0.0;
        float totalPrecError = 0.0f;
        int cnt = 0;
        // For readings C3 +10, C3 +20 and D3 +5, C3 is the most frequent note and the average
        // deviation is (10 + 20) / 2 = 15.
        for (PitchDifference pd : filterByNote(data, n)) {
            totalCentsError += pd.deviation;
            totalPrecError = totalPrecError + pd.percent;
            cnt++;
        }
        // An empty list yields a null note and no matches, so null is returned.
        if (cnt > 0) {
            return new PitchDifference(n, totalCentsError / cnt, totalPrecError / cnt);
        } else {
            return null;
        }
    }

    static List<PitchDifference> filterByNote(List<PitchDifference> data, Note n) {
        List<PitchDifference> l = new ArrayList<>();
        for (PitchDifference pd : data) {
            // Identity comparison works for the enum notes shown, since each constant is a single
            // object.
            if (pd.closest == n) {
                l.add(pd);
            }
        }
        return l;
    }

    static Note extractMostFrequentNote(List<PitchDifference> data) {
        final Map<Note, Integer> map = new HashMap<>();
        for (PitchDifference pd : data) {
            Note n = pd.closest;
            if (map.containsKey(n)) {
                int total = map.get(n) + 1;
                map.put(n, total);
            } else {
                map.put(n, 1);
            }
        }
        Note max = null;
        int maxTotal = 0;
        for (Note n : map.keySet()) {
            Integer total = map.get(n);
            // Strict > keeps the first note reached at the top count. HashMap iteration order is
            // unspecified, so ties resolve in no fixed order.
            if (total > maxTotal) {
                max = n;
                maxTotal = total;
            }
        }
        return max;
    }
}
