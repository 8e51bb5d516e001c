/*
 * Holds the string and number constants that name the SQLite database file, its tables and their
 * columns, plus some status, type and key values shared by the app. DBHelper imports them
 * statically and concatenates them into its CREATE TABLE statements, so each column name here must
 * match what queries elsewhere use. Changing a value alters the schema only for databases created
 * after the change, because onCreate runs just on a fresh file. Several constants in different
 * groups share one string, for example "ditta", "clifor", "code_agent", "id_anag" and "name"; that
 * is harmless while they name columns of different tables, but within one table each name must
 * stay unique.
 */
package com.brisara.comar;

/**
 * mantiene tutte le stringhe
 * utilizzate dal database
 */
public class DBString {


    /**
     * database
     */

    public static final String VERSION_CODE="rsy_3.9";
    /**
     * File name used both by DBHelper's constructor and by its delete methods; changing it makes
     * the app open a new, empty database and leaves the old file in place.
     */
    public static final String DB_NAME = "comar_sqlite_database";

    public static final String PREF_TABLE_ORDER="NO01_";

    /**
     * Both status values are plain strings, so a comparison with a stored value is exact and
     * case-sensitive.
     */
    public static final String STATO_ORDINE_CONSEGNARE="EVADERE";
    public static final String STATO_ORDINE_CONSEGNATO="EVASO";

    /**
     * Zero quantity written as the string "0", in the same form as TEXT columns such as
     * ARTICLE_QUANTITA; a stored "0.0" or "00" would not equal it as a string.
     */
    public final static String QTA_DEPOSIT_ZERO="0";




    /**
     * tabelle in comune
     * */

    public static final String FROM = "FROM";
    /**
     * BLOCKED and VISIBLE are the ints 1 and 0, while CHANGE and NOT_CHANGE below give the same
     * digits as strings, so a caller must pick the form that matches the value it compares.
     */
    public static final int BLOCKED = 1;

    public static final int VISIBLE = 0;

    public static final String CHANGE = "1";

    public static final String NOT_CHANGE = "0";



    /**
     * comarEnum
     * */
    public static final String COMAR_NAME = "COMAR";
    /**
     * COMAR and RENT pair the codes "1" and "2" with the name constants beside them.
     */
    public static final String COMAR = "1";
    public static final String RENT_NAME = "RENT";
    public static final String RENT = "2";

    /**
     * agente
     */
    public static final String AGENT_TABLE = "agent";
    /**
     * Columns of the agent table, whose key is named through ARTICLE_ID; AGENT_DEPOSITO and
     * AGENT_CLIFOR reuse the strings of ARTICLE_DEPOSITO and ARTICLE_CLIFOR, which is allowed
     * because they belong to different tables.
     */
    public static final String AGENT_CODE = "code";
    public static final String AGENT_NAME = "name";
    public static final String AGENT_USERNAME = "username";
    public static final String AGENT_EMAIL = "email";
    public static final String AGENT_PWD_CHANGE = "pwd_change";
    public static final String AGENT_BANNED = "banned";
    public static final String AGENT_DEPOSITO = "deposito";
    public static final String AGENT_DAY_ACCESS = "day_access";
    public static final String AGENT_DAILY_ORDER = "daily_order";
    public static final String AGENT_CLIFOR = "clifor";
    public static final String AGENT_CODEDEST = "coddest";
    public static final String AGENT_MAX_NUM_SELL_COMAR = "max_num_comar";
    public static final String AGENT_MAX_NUM_SELL_RENT = "max_num_rent";
    public static final String AGENT_MAX_NUM_SELL_D2D= "max_num_d2d";
    public static final String AGENT_TARGA="targa";

    /**
     * articolo
     */

    public static final String ARTICLE_TABLE = "article";
    /**
     * ARTICLE_ID ("id") also names the key column of the agent table, so changing it renames that
     * column as well.
     */
    public static final String ARTICLE_ID = "id";
    public static final String ARTICLE_CODICE_DITTA = "cod_ditta";
    public static final String ARTICLE_KEYARTICOLO = "key_articolo";
    public static final String ARTICLE_KEYCODDEPOSITO = "key_deposito";
    public static final String ARTICLE_COD_FAMIGLIA = "cod_famiglia";
    public static final String ARTICLE_DESCRIZIONE_ARTICOLO = "desc_articolo";
    public static final String ARTICLE_SCORTA_MINIMA = "scorta_minima";
    public static final String ARTICLE_SCORTA_MASSIMA = "scorta_massima";
    public static final String ARTICLE_ESAURITO = "esaurito";
    public static final String ARTICLE_INESAURIMENTO = "inesaurimento";
    public static final String ARTICLE_DEPOSITO = "deposito";
    public static final String ARTICLE_QUANTITA = "quantita";
    public static final String ARTICLE_IVA = "iva_article";
    public static final String ARTICLE_UM = "um";
    public static final String ARTICLE_TIPOCF = "tipocf";
    /**
     * Upper-case unlike the other column names; SQLite matches column names case-insensitively, so
     * queries find it in any case.
     */
    public static final String ARTICLE_PRICE = "PREZZO";
    public static final String ARTICLE_CLIFOR = "clifor";
    public static final String ARTICLE_COMAR = "comar";
    public static final String ARTICLE_SELL = "article_sell";
    /**
     * None of the columns DBHelper creates for the article table has this name.
     */
    public static final String ARTICLE_SUM = "somma";



    /**
     * cliente aka fornitore
     */
    public static final String TIPO_CLI ="0";

    /**
     * TIPO_CLI and TIPO_FOR are the strings "0" and "1"; the client table's tipo column is TEXT,
     * so they compare as strings, not numbers.
     */
    public static final String TIPO_FOR ="1";

    public static final String CLIENT_TABLE = "client";
    public static final String CLIENT_DITTA = "ditta";
    public static final String CLIENT_TIPO ="tipo";
    public static final String CLIENT_GUID = "guid";
    public static final String CLIENT_PIVA = "piva";
    public static final String CLIENT_CF = "cf";
    public static final String CLIENT_RAGSOC = "ragione_sociale";
    public static final String CLIENT_INDIRIZZO = "indirizzo";
    public static final String CLIENT_CAP = "cap";
    public static final String CLIENT_CITTA = "citta";
    public static final String CLIENT_PROVINCIA = "provincia";
    public static final String CLIENT_STATO = "stato";
    public static final String CLIENT_TEL = "tel";
    public static final String CLIENT_CEL = "cel";
    public static final String CLIENT_COD_PAGA = "cod_pag";
    public static final String CLIENT_DATA_CREAZIONE = "data_creazione";
    public static final String CLIENT_DATA_DISMESSO = "data_dismesso";
    public static final String CLIENT_INDIRIZZO_COMPLETO = "indirizzo_completo";
    /**
     * Declared without a type in the client table; the same string "client_code" also names
     * LISTINO_CLIENT and D2D_CLIENT_CODE in their own tables.
     */
    public static final String CLIENT_CODE = "client_code";
    public static final String CLIENT_IVA = "iva_client";
    public static final String CLIENT_DEST = "cod_dest";
    public static final String CLIENT_BLOCKED = "blocked";
    public static final String CLIENT_RAGG ="raggruppamento";
    public static final String CLIENT_PAYMENT="pagamento";
    public static final String CLIENT_LISTINO="listino";
    public static final String CLIENT_ID_ANAG="id_anag";
    public static final String CLIENT_SOSPESO_RENT   = "sospeso_rent";
    public static final String CLIENT_SOSPESO_COMAR   = "sospeso_comar";

     /**
      * Last column of the client table, also declared without a type.
      */
     public static final String CLIENT_DESTINI="destini";

    /**
     * listini
     */
    public static final String LISTINI_TABLE="listini";
    /**
     * LISTINI_* and LISTINO_* are all columns of the listini table; "key" is an SQL keyword, but
     * SQLite lets it stand as an unquoted column name.
     */
    public static final String LISTINI_KEY="key";
    public static final String LISTINI_ARTICLE="articoli";
    public static final String LISTINI_FAMIGLIA="famiglia";
    public static final String LISTINI_SOTTOFAMIGLIA="sottofamiglia";
    public static final String LISTINI_GRUPPO="gruppo";
    public static final String LISTINI_PREZZO="prezzo";
    public static final String LISTINO_CLIENT="client_code";
    public static final String LISTINO_DITTA="ditta";
    public static final String LISTINO_SCONTO="sconto";
    public static final String LISTINO_VALORIZZATO="valorizzato";
    public static final String LISTINO_LOTTI="lotti";
    /**
     * Declared without a type in the listini table, like D2D_LISTINI_CONTEGGIO in d2dListini.
     */
    public static final String LISTINO_CONTEGGIO="conteggio";


    /**
     * ordini
     */
    public static final String ORDER_ITEM_TABLE="order_items";
    public static final String ORDER_ITEM_NUMBER="order_number";
    /**
     * ORDER_AGENT shares "code_agent" with DDT_CODE_AGENT, each in its own table.
     */
    public static final String ORDER_AGENT="code_agent";
    public static final String ORDER_MAIN_CLIENT="code_client";
    public static final String ORDER_DEST_CLIENT="dest_client";
    public static final String ORDER_DATE="date_order";
    public static final String ORDER_PAYMENT_METHOD="payment_method";
    public static final String ORDER_ACCONTO="acconto";

    public static final String ORDER_COLLI="colli";
    public static final String ORDER_IVA="tot_iva";
    public static final String ORDER_IMPONIBILE="tot_imponibile";
    public static final String ORDER_RESIDUO_PAGARE="residuo";
    public static final String ORDER_TOT_DOC="tot_doc";
    public static final String ORDER_DITTA = "ditta";
    /**
     * ORDER_DITTA shares "ditta" with CLIENT_DITTA and LISTINO_DITTA; a join across those tables
     * must qualify the column with its table.
     */
    public static final String ORDER_NUMBER = "numero";


    public static final String ORDER_TABLE = "ordini";

    /**
     * ORDER_PRODUCT_* and PRODUCT_ORDER_* give identical strings for code, family, description,
     * quantity and unit, so rows of both tables read with the same names except for price
     * ("prezzo" against "price"), aliva and to_change.
     */
    public static final String ORDER_PRODUCT_TABLE="order_product";
    public static final String ORDER_PRODUCT_CODE = "code_article";
    public static final String ORDER_PRODUCT_FAM  = "famiglia";
    public static final String ORDER_PRODUCT_DESC  = "desctiprion_article";
    public static final String ORDER_PRODUCT_QTA = "quantity";
    public static final String ORDER_PRODUCT_UM = "um";
    public static final String ORDER_PRODUCT_PRICE = "prezzo";
    public static final String ORDER_PRODUCT_ALIVA = "aliva";

    public static final String PRODUCT_ORDER_TABLE="product_to_order";
    public static final String PRODUCT_ORDER_CODE = "code_article";
    public static final String PRODUCT_ORDER_FAM  = "famiglia";
    public static final String PRODUCT_ORDER_DESC  = "desctiprion_article";
    public static final String PRODUCT_ORDER_QTA = "quantity";
    public static final String PRODUCT_UM = "um";
    public static final String PRODUCT_PRICE = "price";
    /**
     * Column of product_to_order; CHANGE and NOT_CHANGE give "1" and "0" in the same string form
     * as this TEXT column.
     */
    public static final String PRODUCT_TO_CHANGE="to_change";



    /**
     * consegna ordini
     * */
    public static final String DELIVERY_TABLE="order_delivery";
    /**
     * Every delivery column carries the "order_" prefix, so apart from id none of them clashes
     * with the ordini names in a join.
     */
    public static final String DELIVERY_DITTA="order_ditta";
    public static final String DELIVERY_CODE_ORDER="order_code";
    public static final String DELIVERY_PROG_RIGA="order_prog";
    public static final String DELIVERY_QTA_TO_DELIVERY="order_qta";
    public static final String DELIVERY_PRICE_RECIVED="order_price";
    public static final String DELIVERY_STATUS="order_status";

    /**
     * Each value equals its own name; neither is a table or column in DBHelper's schema.
     */
    public static final String CHARGE_COMPANY = "CHARGE_COMPANY";
    public static final String CHARGE_D2D = "CHARGE_D2D";



    /**
     * ddt e contenuto
     */
    public static final String DDT_TABLE = "ddt_table";
    /**
     * DDT_ID_ANAG reuses "id_anag" like CLIENT_ID_ANAG and D2D_CLIENT_ID_ANAG; "date" is accepted
     * by SQLite as a plain column name.
     */
    public static final String DDT_CODE_AGENT = "code_agent";
    public static final String DDT_SELL = "sell";
    public static final String DDT_ZPL_HYSTORY = "zpl_hystory";
    public static final String DDT_CLIENT_SAVE = "client_save";
    public static final String DDT_DEST_SAVE = "dest_save";
    public static final String DDT_DATE = "date";
    public static final String DDT_CODE_DITTA = "code_ditta";
    public static final String DDT_ID_ANAG = "id_anag";
    public static final String DDT_DOCNUMBER = "docnumber";


    /**
     * clienti d2d
     * */

    public static final String D2D_CLIENT_TABLE = "d2d_client";
    /**
     * Reuses the client column strings for the fields both tables have, in its own table, and adds
     * personal fields such as nome, cognome, born_date, born_city and sex.
     */
    public static final String D2D_CLIENT_GUID = "guid";
    public static final String D2D_CLIENT_CF = "cf";
    public static final String D2D_CLIENT_RAGSOC = "ragione_sociale";
    public static final String D2D_CLIENT_INDIRIZZO = "indirizzo";
    public static final String D2D_CLIENT_CAP = "cap";
    public static final String D2D_CLIENT_CITTA = "citta";
    public static final String D2D_CLIENT_PROVINCIA = "provincia";
    public static final String D2D_CLIENT_STATO = "stato";
    public static final String D2D_CLIENT_TEL = "tel";
    public static final String D2D_CLIENT_CEL = "cel";
    public static final String D2D_CLIENT_EMAIL = "email";
    public static final String D2D_CLIENT_NOME = "nome";
    public static final String D2D_CLIENT_COGNOME = "cognome";
    public static final String D2D_BORN_DATE = "born_date";
    public static final String D2D_BORN_CITY = "born_city";
    public static final String D2D_CLIENT_INDIRIZZO_COMPLETO = "indirizzo_completo";
    public static final String D2D_CLIENT_CODE = "client_code";
    public static final String D2D_CLIENT_LISTINO= "listino";
    public static final String D2D_CLIENT_PAYMENT_CODE="payment_code";
    public static final String D2D_CLIENT_PAYMENT_DESC="payment_desc";
    public static final String D2D_CLIENT_ID_ANAG="id_anag";
    public static final String D2D_CLIENT_SESSO="sex";

    /**
     * listino d2d
     * */
    public static final String D2D_LISTINI_TABLE="d2dListini";
    /**
     * Same strings as the matching LISTINI_* names, so code reading either price list can use one
     * set of column names for the columns they share.
     */
    public static final String D2D_LISTINI_KEY="key";
    public static final String D2D_LISTINI_ARTICLE="articoli";
    public static final String D2D_LISTINI_FAMIGLIA="famiglia";
    public static final String D2D_LISTINI_SOTTOFAMIGLIA="sottofamiglia";
    public static final String D2D_LISTINI_GRUPPO="gruppo";
    public static final String D2D_LISTINI_PREZZO="prezzo";
    public static final String D2D_LISTINI_LOTTI="lotti";
    public static final String D2D_LISTINI_CONTEGGIO="conteggio";



    public static final String D2D_DELIVERY_TABLE="d2d_client";
    /**
     * D2D_DELIVERY_ID is "id_order", separate from the auto-increment id column DBHelper adds to
     * the table.
     */
    public static final String D2D_DELIVERY_ID="id_order";
    public static final String D2D_DELIVERY_TIPO_RIGA="tipo_riga";
    public static final String D2D_DELIVERY_NUMERO_DOC="numero_doc";
    public static final String D2D_DELIVERY_CLIFOR="clifor";
    public static final String D2D_DELIVERY_CODE_ART="code_art";
    public static final String D2D_DELIVERY_DESC_ART="desc_art";
    public static final String D2D_DELIVERY_QTA="qta";
    public static final String D2D_DELIVERY_PREZZO="price";
    public static final String D2D_DELIVERY_CONSEGNATO="delivery";
    public static final String D2D_DELIVERY_PAYMENT="payment";


    public static final String D2D_CITY_TABLE="d2d_city";
    /**
     * D2D_CITY_PROV_ID holds a province id as TEXT to be matched with D2D_PROVINCE_ID; no foreign
     * key is declared, so SQLite does not check that the province exists.
     */
    public static final String D2D_CITY_ID="id_city";
    public static final String D2D_CITY_NAME="name";
    public static final String D2D_CITY_PROV_ID="province_id";

    public static final String D2D_PROVINCE_TABLE="d2d_province";
    /**
     * D2D_CITY_NAME and D2D_PROVINCE_NAME are both "name", as is DEVICE_NAME, so a query joining
     * cities and provinces must qualify or alias them.
     */
    public static final String D2D_PROVINCE_ID="id_province";
    public static final String D2D_PROVINCE_NAME="name";
    public static final String D2D_PROVINCE_CODE="code";


    /**
     * Not a table or column name in DBHelper's schema.
     */
    public static final String D2D_MAP_CLIENTI_TO_SAVE="mapClient";




    //device
    public static final String DEVICE_TABLE="device";
    public static final String DEVICE_NAME= "name";
    /**
     * DEVICE_ADDRESS is the device table's TEXT primary key, so one row exists per address.
     */
    public static final String DEVICE_ADDRESS= "address";



    /**
     * tipi ordine
     * */

    public static final String CODE_AGENT="codeAgent";
    /**
     * The order-type values are exact string codes; TIPO_HEADER and TIPO_BODY reuse "1" and "2",
     * the same strings as COMAR and RENT, so which meaning applies depends on the field being
     * read.
     */
    public static final String CLI_ORDER_AGENT="CLI-ORDAGE";
    public static final String CLI_ORDER_AGENT_WEB="CLI-ORDWEB";
    public static final String ORDINE_DA_EVADERE="CLI-ORDINE";
    public static final String TIPO_HEADER="1";
    public static final String TIPO_BODY="2";

}
