package com.brisara.comar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.brisara.comar.fiscalCode.codicefiscale.CodiceFiscale;
import com.brisara.comar.fiscalCode.database.AndroidCFDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FiscalCodeTest {

    @Test
    public void codeFollowsTheRulesWithTownFromTheAsset() throws Exception {
        AndroidCFDB db = new AndroidCFDB(RuntimeEnvironment.getApplication());
        // Bianchi: consonants BNC. Gianfranco: consonants GNFRNC, four or more, so 1st, 3rd, 4th:
        // GFR. 1980, November (S), day 05, Milano F205 (asked in lower case). Check: odd places
        // B C F 8 S 5 2 5 = 0+5+13+19+12+13+5+13 = 80, even places N G R 0 0 F 0 = 41, 121 % 26 = 17: R.
        assertEquals("BNCGFR80S05F205R",
                new CodiceFiscale("Gianfranco", "Bianchi", 5, 11, 1980, "M", "milano", db).calcola());
        // Fo: F, then the vowel O, then X. Ada: D, then A A. Woman born on the 15th: 55. March: C.
        // Roma H501. Check: odd F X A 9 C 5 5 1 = 13+25+1+21+5+13+13+0 = 91, even O D A 0 5 H 0 = 29,
        // 120 % 26 = 16: Q.
        assertEquals("FOXDAA90C55H501Q",
                new CodiceFiscale("Ada", "Fo", 15, 3, 1990, "F", "Roma", db).calcola());
    }

    @Test
    public void unknownTownThrowsSoTheFormKeepsItsText() throws Exception {
        AndroidCFDB db = new AndroidCFDB(RuntimeEnvironment.getApplication());
        try {
            new CodiceFiscale("Ada", "Fo", 15, 3, 1990, "F", "Atlantide", db).calcola();
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
