package com.brisara.comar.fiscalCode.codicefiscale;

import com.brisara.comar.fiscalCode.database.AndroidCFDB;

import java.text.Normalizer;
import java.util.Locale;

/**
 * The Italian fiscal code of a person born in Italy: three letters of the surname, three of the
 * name, the year's last two digits, the month's letter, the day (plus 40 for a woman), the birth
 * town's cadastral code and a check letter.
 */
public class CodiceFiscale {

    /** The letters of January to December. */
    private static final String MESI = "ABCDEHLMPRST";
    /** The values of A to Z, and of 0 to 9 as of A to J, in the odd places of the check sum. */
    private static final int[] DISPARI = {1, 0, 5, 7, 9, 13, 15, 17, 19, 21, 2, 4, 18, 20, 11, 3, 6,
            8, 12, 14, 16, 10, 22, 25, 24, 23};

    private final String nome;
    private final String cognome;
    private final int giorno;
    private final int mese;
    private final int anno;
    private final String sesso;
    private final String comune;
    private final AndroidCFDB database;

    /**
     * mese runs from 1 to 12; sesso is "M" or "F"; comune is the birth town's name as the
     * database lists it.
     */
    public CodiceFiscale(String nome, String cognome, int giorno, int mese, int anno, String sesso,
                         String comune, AndroidCFDB database) {
        this.nome = nome;
        this.cognome = cognome;
        this.giorno = giorno;
        this.mese = mese;
        this.anno = anno;
        this.sesso = sesso;
        this.comune = comune;
        this.database = database;
    }

    /**
     * The 16 characters of the code. IllegalArgumentException when the town is not in the database.
     */
    public String calcola() {
        String codiceComune = database.getCodiceCatastale(comune);
        if (codiceComune == null) {
            throw new IllegalArgumentException("Comune non trovato: " + comune);
        }
        String codice = treLettere(cognome, false) + treLettere(nome, true)
                + String.format(Locale.ITALY, "%02d", anno % 100) + MESI.charAt(mese - 1)
                + String.format(Locale.ITALY, "%02d", "F".equals(sesso) ? giorno + 40 : giorno)
                + codiceComune;
        return codice + carattereDiControllo(codice);
    }

    /**
     * The consonants, then the vowels, then X, three in all. A name with four consonants or more
     * gives its first, third and fourth consonant.
     */
    private static String treLettere(String parola, boolean isNome) {
        String lettere = Normalizer.normalize(parola, Normalizer.Form.NFD)
                .toUpperCase(Locale.ITALY).replaceAll("[^A-Z]", "");
        String consonanti = lettere.replaceAll("[AEIOU]", "");
        if (isNome && consonanti.length() >= 4) {
            return "" + consonanti.charAt(0) + consonanti.charAt(2) + consonanti.charAt(3);
        }
        return (consonanti + lettere.replaceAll("[^AEIOU]", "") + "XXX").substring(0, 3);
    }

    /**
     * The check letter: the sum of the odd places' values from DISPARI and of the even places'
     * own values (A or 0 is 0, B or 1 is 1, ...), modulo 26, as a letter.
     */
    private static char carattereDiControllo(String codice) {
        int somma = 0;
        for (int i = 0; i < codice.length(); i++) {
            char c = codice.charAt(i);
            int valore = Character.isDigit(c) ? c - '0' : c - 'A';
            somma += i % 2 == 0 ? DISPARI[valore] : valore;
        }
        return (char) ('A' + somma % 26);
    }
}
