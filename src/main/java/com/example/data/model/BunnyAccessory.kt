/*
 * Enumerates the accessories a bunny avatar can wear, referenced by BunnyAvatarInfo.accessory.
 * Inserting or reordering constants shifts their ordinals and the order returned by values().
 */
package com.example.data.model

enum class BunnyAccessory {
    CAP_BLUE,
    HEADSET_GAMER,
    GLASSES_SMART,
    HEADBAND_NINJA,
    CAP_DETECTIVE,
    HELMET_ASTRONAUT,
    PIRATE_PATCH,
    BERET_ARTIST,
    SHADES_COOL,
    CROWN_KING,

    SAMURAI_HELMET,
    MAGICIAN_TOPHAT,
    PILOT_GOGGLES,
    VIKING_HORNS,
    CYBORG_VISOR,

    BOW_PINK,
    FLOWER_CROWN,
    TIARA_PRINCESS,
    GLASSES_HEART,
    STRAWBERRY_CLIP,
    HEADPHONES_LILAC,
    CHEF_HAT,
    BUTTERFLY_PIN,
    EARMUFFS_CORAL,
    STAR_PINS,

    ANGEL_HALO,
    RAINBOW_BOW,
    CAT_EARS_BAND,
    PEARL_NECKLACE,
    UNICORN_HORN
}
