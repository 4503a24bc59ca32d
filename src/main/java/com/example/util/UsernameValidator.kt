/*
 * Validates a user-entered username through ordered checks, and the first one that fails returns
 * an Error with a Persian message. The name is trimmed, checked for emptiness and length, and
 * checked against an allowed character set. It is then tested against a word list in three forms:
 * lowercased, leet-normalized and Persian-normalized. If every check passes, the result is a
 * Success holding the trimmed name.
 */
package com.example.util

object UsernameValidator {

    /**
     * Entries are compared as substrings, so a listed word anywhere inside a name rejects it.
     * Repeated entries collapse into one in the set.
     */
    private val BANNED_WORDS = setOf(
        // English
        "sex", "sexy", "porn", "porno", "fuck", "fucker", "fucking", "fck", "motherfucker", 
        "shit", "bitch", "btch", "ass", "asshole", "dick", "pussy", "cunt", "cock", "bastard", 
        "nigger", "nigga", "whore", "slut", "boobs", "tits", "penis", "vagina", "anal", "cum", 
        "dildo", "blowjob", "orgasm", "masturbat", "fag", "faggot", "hitler", "nazi", "terrorist", 
        "isis", "rape", "rapist", "pedophile", "pedo",
        
        // Persian Finglish
        "kir", "kos", "koon", "kooni", "jende", "jendeh", "lashi", "khar", "gav", "dayoos", 
        "dayus", "gay", "gah", "gayedan", "gaiidan", "khaye", "haroom", "haroomzade", 
        "bi-namoos", "binamoos", "lashkhor", "kesafat", "ashghal", "shash", "ooni", "boobs", "sexi",
        
        // Persian
        "کیر", "کس", "کص", "کون", "کونی", "جنده", "گای", "گاییدن", "گاییده", "لاشی", 
        "سکس", "سکسی", "پورن", "پستی", "سوراخ", "حشری", "دیوس", "دیوث", "قحبه", "خایه", 
        "بیغیرت", "حرومزاده", "حرامزاده", "اوبی", "بی\u200cناموس", "بیناموس", "مادرقحبه", 
        "مادرجنده", "ننه", "شاش", "عن", "پشم", "دول", "پستان", "پستون", "کوس", "سگ\u200cمادر", 
        "سگپدر", "کثافت", "آشغال", "حرومی", "لاشخور", "پفیوز", "پدرسگ", "مادرسگ", "بی\u200cشرف", 
        "بیشرف", "عوضی", "احمق", "گاومیش", "بی\u200cناموس", "سکسچت", "سکسولوژی", "جق", "جقی", 
        "کصکش", "کسکش", "کیرخر", "کسخل", "کصخل"
    )

    /**
     * Callers branch on the subtype. Success carries the trimmed input, and Error carries the text
     * to show the user.
     */
    sealed class ValidationResult {
        data class Success(val cleanName: String) : ValidationResult()
        data class Error(val message: String) : ValidationResult()
    }

    fun validateUsername(input: String): ValidationResult {
        val cleanName = input.trim()
        
        if (cleanName.isEmpty()) {
            return ValidationResult.Error("نام کاربری نمی\u200cتواند خالی باشد.")
        }
        
        // Length is measured on the trimmed string, so inner spaces count toward the 3 to 18
        // range.
        if (cleanName.length < 3) {
            return ValidationResult.Error("نام کاربری باید حداقل ۳ کاراکتر باشد.")
        }
        
        if (cleanName.length > 18) {
            return ValidationResult.Error("نام کاربری نمی\u200cتواند بیشتر از ۱۸ کاراکتر باشد.")
        }
        
        // Only ASCII letters, digits, underscore, the Arabic Unicode block and whitespace pass
        // this check.
        if (!cleanName.matches(Regex("^[a-zA-Z0-9_\\u0600-\\u06FF\\s]+$"))) {
            return ValidationResult.Error("از کاراکترهای غیرمجاز نمی\u200cتوانید استفاده کنید.")
        }
        
        val lowerName = cleanName.lowercase()
        
        // Remove common substitutions to prevent user bypass
        val leetNormalized = lowerName
            .replace("@", "a")
            .replace("0", "o")
            .replace("1", "i")
            .replace("3", "e")
            .replace("$", "s")
            .replace("5", "s")
            .replace("7", "t")
            .replace("_", "")
            .replace("-", "")
            .replace(" ", "")
            
        // Mapping the Arabic yeh and kaf to their Persian forms and dropping spaces and ZWNJ lets
        // list entries match names typed with either keyboard.
        val persianNormalized = lowerName
            .replace(" ", "")
            .replace("\u200c", "") // remove ZWNJ
            .replace("\u064a", "\u06cc")
            .replace("\u0643", "\u06a9")
            
        // For example, "P0rn_x" becomes "p0rn_x" when lowercased and "pornx" after leet
        // normalization, which contains "porn", so the name is rejected.
        for (word in BANNED_WORDS) {
            if (lowerName.contains(word) || persianNormalized.contains(word) || leetNormalized.contains(word)) {
                return ValidationResult.Error("استفاده از کلمات توهین\u200cآمیز یا نامناسب مجاز نیست.")
            }
        }
        
        // The name is returned as trimmed, with its original case and no normalization applied.
        return ValidationResult.Success(cleanName)
    }
}
