/*
 * Maps each TranslateWord constant to a text from the Android string resources of a held Context,
 * and for a few constants fills "$" placeholders in that text with values from the caller.
 * getLocalizedString picks the resource with one switch. Most cases return the resource text as it
 * is, while ALREADY_BOUND_TO_EMAIL, THE_USER_WITH_ID_ALREADY_BOUND and LEVEL pass it through
 * replaceParams, which substitutes the params in the order given. The only state is the Context,
 * set once in the constructor, so every call does its own lookup.
 */
package mobi.melvanex.mafarm;

import android.content.Context;

import java.util.regex.Matcher;

import mobi.melvanex.mafarm.translate.TranslateWord;

/**
 * Keeps no cache of looked-up texts. Each call costs one resource lookup through the context, plus
 * one regex pass per param in the three placeholder cases.
 */
public class Translator {
    // ---------------------
    // fields
    // ---------------------
    private final Context context;
    
    // ---------------------
    // c-tor
    // ---------------------
    public Translator (Context context) {
        // Stored once and never replaced. A null context is accepted here, but then every later
        // lookup throws NullPointerException at getString. The translator keeps the context
        // reachable for as long as the translator itself is referenced.
        this.context = context;
    }
    
    // ---------------------
    // public methods
    // ---------------------
    public String getLocalizedString (TranslateWord word, String... params) {
        // Switching on an enum reads its ordinal, so a null word throws NullPointerException
        // before any case is chosen. Every case returns, so there is no fall-through, and the
        // braces only give each case its own block. A call with no extra arguments gets an empty
        // params array, not null.
        switch(word) {
            // Plain cases follow one pattern: the constant maps to the string resource of the same
            // name, and that text is returned without reading params. Values passed with these
            // words have no effect.
            case BIND_TO_EMAIL: {
                return context.getString(R.string.BIND_TO_EMAIL);
            }
            case ENTER_EMAIL_TITLE: {
                return context.getString(R.string.ENTER_EMAIL_TITLE);
            }
            case ENTER_CODE_TITLE: {
                return context.getString(R.string.ENTER_CODE_TITLE);
            }
            case ENTER_EMAIL: {
                return context.getString(R.string.ENTER_EMAIL);
            }
            case ENTER_CODE: {
                return context.getString(R.string.ENTER_CODE);
            }
            case SECRET_CODE_SENT_TO_EMAIL: {
                return context.getString(R.string.SECRET_CODE_SENT_TO_EMAIL);
            }
            case ACCOUNT_BOUND_TO_EMAIL: {
                return context.getString(R.string.ACCOUNT_BOUND_TO_EMAIL);
            }
            case EMAIL_CODE_INCORRECT: {
                return context.getString(R.string.EMAIL_CODE_INCORRECT);
            }
            case ALREADY_BOUND_TO_EMAIL: {
                // One of three cases whose text goes through replaceParams. The caller must supply
                // params in the order the "$" marks appear, because the first param always fills
                // the first remaining "$".
                return replaceParams(context.getString(R.string.ALREADY_BOUND_TO_EMAIL), params);
            }
            case EXIT_FROM_GAME_QUESTION: {
                return context.getString(R.string.EXIT_FROM_GAME_QUESTION);
            }
            case THE_USER_WITH_ID_ALREADY_BOUND: {
                // Same placeholder handling as above. If the caller passes fewer params than the
                // text has "$" marks, the leftover marks stay in the returned text. Extra params
                // are dropped without any error.
                return replaceParams(context.getString(R.string.THE_USER_WITH_ID_ALREADY_BOUND), params);
            }            
            case LEVEL: {
                // For a text of "Level $" and params {"7"}, replaceParams returns "Level 7". With
                // no params, the text comes back with its "$" still in it.
                return replaceParams(context.getString(R.string.LEVEL), params);
            }
            // From here to the end of the switch, every case returns its resource text unchanged.
            // Only the three cases above take part in placeholder filling.
            case HANDBOOK: {
                return context.getString(R.string.HANDBOOK);
            }
            case CLOSE: {
                return context.getString(R.string.CLOSE);
            }
            case YES: {
                return context.getString(R.string.YES);
            }
            case NO: {
                return context.getString(R.string.NO);
            }
            case SELECT_IMPROVEMENT: {
                return context.getString(R.string.SELECT_IMPROVEMENT);
            }
            case SELECT: {
                return context.getString(R.string.SELECT);
            }
            case REMOVE_TASK_QUESTION: {
                return context.getString(R.string.REMOVE_TASK_QUESTION);
            }
            case NOT_ENOUGH_ENERGY: {
                return context.getString(R.string.NOT_ENOUGH_ENERGY);
            }
            case SOMEONE_ALREADY_HARVESTING_THIS_FIELD: {
                return context.getString(R.string.SOMEONE_ALREADY_HARVESTING_THIS_FIELD);
            }
            case SOMEONE_ALREADY_HARVESTED_THIS_FIELD: {
                return context.getString(R.string.SOMEONE_ALREADY_HARVESTED_THIS_FIELD);
            }
            case NOT_ENOUGH_COINS: {
                return context.getString(R.string.NOT_ENOUGH_COINS);
            }
            case NEW_LEVEL: {
                return context.getString(R.string.NEW_LEVEL);
            }
            case AVAILABLE: {
                return context.getString(R.string.AVAILABLE);
            }
            case UPDATE_GAME: {
                return context.getString(R.string.UPDATE_GAME);
            }
            case CATCH_BUTTERFLY: {
                return context.getString(R.string.CATCH_BUTTERFLY);
            }
            case NETWORK_UNAVAILABLE: {
                return context.getString(R.string.NETWORK_UNAVAILABLE);
            }
            case YOUR_REWARD: {
                return context.getString(R.string.YOUR_REWARD);
            }
            case TIME_IS_OVER: {
                return context.getString(R.string.TIME_IS_OVER);
            }
            case SETTINGS: {
                return context.getString(R.string.SETTINGS);
            }
            case CHANGE_NICK: {
                return context.getString(R.string.CHANGE_NICK);
            }
            case ENTER_YOUR_NICK: {
                return context.getString(R.string.ENTER_YOUR_NICK);
            }
            case SHOP: {
                return context.getString(R.string.SHOP);
            }
            case BIND_TO_GOOGLE: {
                return context.getString(R.string.BIND_TO_GOOGLE);
            }
            case REWARD: {
                return context.getString(R.string.REWARD);
            }
            case NICK: {
                return context.getString(R.string.NICK);
            }
            case PLAYER_ID: {
                return context.getString(R.string.PLAYER_ID);
            }
            case CHANGE_MAP: {
                return context.getString(R.string.CHANGE_MAP);
            }
            case BUY: {
                return context.getString(R.string.BUY);
            }
            case FOR_ZA: {
                return context.getString(R.string.FOR_ZA);
            }
            case FOR_NA: {
                return context.getString(R.string.FOR_NA);
            }
            case BUILD: {
                return context.getString(R.string.BUILD);
            }
            case WINDMILL: {
                return context.getString(R.string.WINDMILL);
            }
            case BUY_ENERGY: {
                return context.getString(R.string.BUY_ENERGY);
            }
            case EXCHANGE: {
                return context.getString(R.string.EXCHANGE);
            }
            case EXCHANGE_RUBIES_TO_COINS: {
                return context.getString(R.string.EXCHANGE_RUBIES_TO_COINS);
            }
            case FIELD: {
                return context.getString(R.string.FIELD);
            }
            case READY: {
                return context.getString(R.string.READY);
            }
            case UPGRADE_FIELD: {
                return context.getString(R.string.UPGRADE_FIELD);
            }
            case FLOWERBED: {
                return context.getString(R.string.FLOWERBED);
            }
            case DAILY_INCOME: {
                return context.getString(R.string.DAILY_INCOME);
            }
            case LEVEL_UP_FOR_INCREASE_YOUR_INCOME: {
                return context.getString(R.string.LEVEL_UP_FOR_INCREASE_YOUR_INCOME);
            }
            case GOSZAKAZ: {
                return context.getString(R.string.GOSZAKAZ);
            }
            case ENTER_TO_GUILD_BEFORE: {
                return context.getString(R.string.ENTER_TO_GUILD_BEFORE);
            }
            case FIND_GUILD: {
                return context.getString(R.string.FIND_GUILD);
            }
            case ENDS_AFTER: {
                return context.getString(R.string.ENDS_AFTER);
            }
            case REWARD_FOR_PREV_GOSZAKAZ: {
                return context.getString(R.string.REWARD_FOR_PREV_GOSZAKAZ);
            }
            case GET: {
                return context.getString(R.string.GET);
            }
            case GOSZAKAZ_RATING: {
                return context.getString(R.string.GOSZAKAZ_RATING);
            }
            case GUILD: {
                return context.getString(R.string.GUILD);
            }
            case IN_CASHBOX: {
                return context.getString(R.string.IN_CASHBOX);
            }
            case DONATE: {
                return context.getString(R.string.DONATE);
            }
            case GUILD_PAGE: {
                return context.getString(R.string.GUILD_PAGE);
            }
            case SELECTION: {
                return context.getString(R.string.SELECTION);
            }
            case SELECT_PLANT_FOR_SELECTION: {
                return context.getString(R.string.SELECT_PLANT_FOR_SELECTION);
            }
            case GUILD_RUBIES: {
                return context.getString(R.string.GUILD_RUBIES);
            }
            case START_SELECTION: {
                return context.getString(R.string.START_SELECTION);
            }
            case SELECTION_NOT_STARTED_YET: {
                return context.getString(R.string.SELECTION_NOT_STARTED_YET);
            }
            case COMPLETE: {
                return context.getString(R.string.COMPLETE);
            }
            case MUTUAL_ASSISTANCE: {
                return context.getString(R.string.MUTUAL_ASSISTANCE);
            }
            case ASSIST: {
                return context.getString(R.string.ASSIST);
            }
            case NO_ONE_NEED_ASSISTANCE: {
                return context.getString(R.string.NO_ONE_NEED_ASSISTANCE);
            }
            case FITOLAMP: {
                return context.getString(R.string.FITOLAMP);
            }
            case FITOLAMP_RENT: {
                return context.getString(R.string.FITOLAMP_RENT);
            }
            case DECREASE_GROW_TIME: {
                return context.getString(R.string.DECREASE_GROW_TIME);
            }
            case CURRENT_BONUS: {
                return context.getString(R.string.CURRENT_BONUS);
            }
            case FOR_FREE: {
                return context.getString(R.string.FOR_FREE);
            }
            case FOR_RUBIES: {
                return context.getString(R.string.FOR_RUBIES);
            }
            case LABOR_MARKET: {
                return context.getString(R.string.LABOR_MARKET);
            }
            case PAY_FOR_ASSISTANCE: {
                return context.getString(R.string.PAY_FOR_ASSISTANCE);
            }
            case PAY: {
                return context.getString(R.string.PAY);
            }
            case SETUP_ASSISTANCE_PRICE: {
                return context.getString(R.string.SETUP_ASSISTANCE_PRICE);
            }
            case ORDER_TABLE: {
                return context.getString(R.string.ORDER_TABLE);
            }
            case NEW_ORDER_AFTER: {
                return context.getString(R.string.NEW_ORDER_AFTER);
            }
            case SPRINKLER: {
                return context.getString(R.string.SPRINKLER);
            }
            case SPRINKLER_RENT: {
                return context.getString(R.string.SPRINKLER_RENT);
            }
            case INCREASE_HARVEST: {
                return context.getString(R.string.INCREASE_HARVEST);
            }
            case COPYRIGHT: {
                return context.getString(R.string.COPYRIGHT);
            }
            case SUPPORT: {
                return context.getString(R.string.SUPPORT);
            }
            case TERMS_OF_USE: {
                return context.getString(R.string.TERMS_OF_USE);
            }
            // Resolved exactly like the display texts. The resource value is returned unparsed, so
            // any use of it as a link is left to the caller.
            case TERMS_OF_USE_URL: {
                return context.getString(R.string.TERMS_OF_USE_URL);
            }
            case NO_MOVE_DETECTED: {
                return context.getString(R.string.NO_MOVE_DETECTED);
            }
            case SELL_FOR: {
                return context.getString(R.string.SELL_FOR);
            }
            case BUILD_EXCHANGE_OFFICE: {
                return context.getString(R.string.BUILD_EXCHANGE_OFFICE);
            }
            case BUILD_EXCHANGE_OFFICE_2: {
                return context.getString(R.string.BUILD_EXCHANGE_OFFICE_2);
            }
            case ENTER_HELP_PRICE: {
                return context.getString(R.string.ENTER_HELP_PRICE);
            }
            case UPGRADE_TRACTOR: {
                return context.getString(R.string.UPGRADE_TRACTOR);
            }
            case INCREASE_HARVEST_FOR: {
                return context.getString(R.string.INCREASE_HARVEST_FOR);
            }
            // None of the tutorial cases go through replaceParams. Any "$" in their resource texts
            // reaches the caller as it is, not filled.
            case TUTORIAL_HARVEST_SELF_FIELD: {
                return context.getString(R.string.TUTORIAL_HARVEST_SELF_FIELD);
            }
            case TUTORIAL_UPGRADE_FIELD: {
                return context.getString(R.string.TUTORIAL_UPGRADE_FIELD);
            }
            case TUTORIAL_EXCHANGE_RUBY_TO_COINS: {
                return context.getString(R.string.TUTORIAL_EXCHANGE_RUBY_TO_COINS);
            }
            case TUTORIAL_COLLECT_FLOWERBED_RUBIES: {
                return context.getString(R.string.TUTORIAL_COLLECT_FLOWERBED_RUBIES);
            }
            case TUTORIAL_BUY_ENERGY: {
                return context.getString(R.string.TUTORIAL_BUY_ENERGY);
            }
            case TUTORIAL_HELP_NEIGHBOR: {
                return context.getString(R.string.TUTORIAL_HELP_NEIGHBOR);
            }
            case TUTORIAL_COMPLETE_QUEST: {
                return context.getString(R.string.TUTORIAL_COMPLETE_QUEST);
            }
            case TUTORIAL_BUY_RUBIES: {
                return context.getString(R.string.TUTORIAL_BUY_RUBIES);
            }
            case TUTORIAL_CATCH_BUTTERFLY: {
                return context.getString(R.string.TUTORIAL_CATCH_BUTTERFLY);
            }
            case TUTORIAL_JOIN_GUILD: {
                return context.getString(R.string.TUTORIAL_JOIN_GUILD);
            }
            case TUTORIAL_ACTIVATE_SCARECROW: {
                return context.getString(R.string.TUTORIAL_ACTIVATE_SCARECROW);
            }
            case TUTORIAL_ACTIVATE_HYDROPONICS: {
                return context.getString(R.string.TUTORIAL_ACTIVATE_HYDROPONICS);
            }
            case TUTORIAL_SETUP_FEE: {
                return context.getString(R.string.TUTORIAL_SETUP_FEE);
            }
            case TIME_LEFT: {
                return context.getString(R.string.TIME_LEFT);
            }
            case TUTORIAL: {
                return context.getString(R.string.TUTORIAL);
            }
            case LOADING: {
                return context.getString(R.string.LOADING);
            }
            case ACHIEVEMENTS: {
                return context.getString(R.string.ACHIEVEMENTS);
            }
            case ACHIEVEMENT_HARVEST: {
                return context.getString(R.string.ACHIEVEMENT_HARVEST);
            }
            case ACHIEVEMENT_HELP: {
                return context.getString(R.string.ACHIEVEMENT_HELP);
            }
            case ACHIEVEMENT_QUEST: {
                return context.getString(R.string.ACHIEVEMENT_QUEST);
            }
            case ACHIEVEMENT_BUTTERFLY: {
                return context.getString(R.string.ACHIEVEMENT_BUTTERFLY);
            }
            case ACHIEVEMENT_SCARECROW: {
                return context.getString(R.string.ACHIEVEMENT_SCARECROW);
            }
            case ACHIEVEMENT_HYDROPONICS: {
                return context.getString(R.string.ACHIEVEMENT_HYDROPONICS);
            }
            case ACHIEVEMENT_SELECTION: {
                return context.getString(R.string.ACHIEVEMENT_SELECTION);
            }
            case DO_YOU_WANT_BUY_FIELD: {
                return context.getString(R.string.DO_YOU_WANT_BUY_FIELD);
            }
            case ROOSTER_TEXT: {
                return context.getString(R.string.ROOSTER_TEXT);
            }
            case CHOOSE_PLANT_TO_SEED: {
                return context.getString(R.string.CHOOSE_PLANT_TO_SEED);
            }
            case PLANT_ALL_FIELDS: {
                return context.getString(R.string.PLANT_ALL_FIELDS);
            }
            // Each handled constant needs both a case here and a string resource with the matching
            // name. A missing resource makes the R.string reference fail to compile, while a
            // missing case still compiles and yields null at run time.
            case SPEED_UP_HARVEST_FOR: {
                return context.getString(R.string.SPEED_UP_HARVEST_FOR);
            }
        }
        
        // Reached only for a constant that has no case above, so callers can get null back. The
        // compiler requires this return because it does not treat a switch statement over an enum
        // as covering every value.
        return null;
    }

    // ---------------------
    // private methods
    // ---------------------
    private String replaceParams(String text, String... params) {
        // Each pass fills one "$", searching from the left. For example, the text "$ of $" with
        // params {"3", "10"} becomes "3 of $" and then "3 of 10". A pass that finds no "$" leaves
        // the text unchanged, and an empty params array skips the loop entirely.
        for (String param: params) {
            // The "$" is escaped because a bare "$" in a regex matches the end of input, not the
            // character. The param is quoted, so a "$" or "\" inside it is copied as it is. Each
            // search starts again from the beginning of the text, so a literal "$" inserted by an
            // earlier param would be taken as the next placeholder.
            text = text.replaceFirst("\\$", Matcher.quoteReplacement(param));
        }
        
        // The reassignments change only the local reference. Strings are immutable, so the text
        // produced by the resource lookup is left as it was, and a new string is returned whenever
        // a replacement happened.
        return text;
    }
    
}
