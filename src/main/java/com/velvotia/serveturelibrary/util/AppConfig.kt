package com.velvotia.serveturelibrary.util

import com.velvotia.serveturelibrary.R

class AppConfig {

    companion object {

        /**
         * Maps a server app id to its AppName. Ids without a case fall back to workn, as does id
         * 3: 1, 2, 4, 5, 10, 26, 27, 50, anything above 68, and zero or negative ids. Ids don't
         * follow enum order; for example, 14 gives hourz, whose display name is "Brand 11".
         */
        fun getAppName(appId: Int): AppName {
            return when (appId) {
                3 -> AppName.workn
                6 -> AppName.hss
                7 -> AppName.staffmark
                8 -> AppName.trc
                9 -> AppName.cas
                11 -> AppName.blazerworks
                12 -> AppName.hirescene
                13 -> AppName.hiredynamics
                14 -> AppName.hourz
                15 -> AppName.cds
                16 -> AppName.coregroup
                17 -> AppName.deepwater
                18 -> AppName.nightingale
                19 -> AppName.spg
                20 -> AppName.gigworkx
                21 -> AppName.pridestaffEdge
                22 -> AppName.pridestaffFinancialEdge
                23 -> AppName.insuranceReliefEdge
                24 -> AppName.rxReliefEdge
                25 -> AppName.capableStaff
                28 -> AppName.laborFinders
                29 -> AppName.balance
                30 -> AppName.alto
                31 -> AppName.advanceServices
                32 -> AppName.jobPro
                33 -> AppName.powerPersonnel
                34 -> AppName.alignStaffing
                35 -> AppName.rphOnTheGo
                36 -> AppName.starStaffing
                37 -> AppName.availatemp
                38 -> AppName.reserve
                39 -> AppName.worx
                40 ->AppName.eliteMedical
                41 -> AppName.locumCentral
                42 -> AppName.allegiance
                43 -> AppName.csd
                44 -> AppName.vertical
                45 -> AppName.isg
                46 -> AppName.gospindle
                47 -> AppName.shiftFillers
                48 -> AppName.embers
                49 -> AppName.atlas
                51 -> AppName.alliance
                52 -> AppName.atwork
                53 -> AppName.shcweconnect
                54 -> AppName.myflexicrew
                55 -> AppName.oppengine
                56 -> AppName.luttrellworks
                57 -> AppName.nextaff
                58 -> AppName.archworks
                59 -> AppName.kellynow
                60 -> AppName.coworx
                61 -> AppName.adecco
                62 -> AppName.worknscheduler
                63 -> AppName.premiernursing
                64 -> AppName.renhill
                65 -> AppName.tusk
                66 -> AppName.kimco
                67 -> AppName.avionte
                68-> AppName.vensure

                else -> AppName.workn
            }
        }

        /**
         * Returns a marketplace's display name and logo drawable, or null for a null or unlisted
         * id, so callers must handle null. The name is looked up on each call, not cached.
         */
        fun getMarketPlaceLogo(marketPlaceId: Int?): Pair<String, Int>? {
            return when (marketPlaceId) {
                51 -> Pair(LanguageManager.getInstance().getString(R.string.prostaff_marketplace_name), R.drawable.pro_staff_logo_transparent)
                52 -> Pair(LanguageManager.getInstance().getString(R.string.arnacomm_marketplace_name), R.drawable.advanced_resourcing_logo_transparent)
                // Ids 52 and 61 share one logo but have different names.
                61 -> Pair(LanguageManager.getInstance().getString(R.string.arnatech_marketplace_name), R.drawable.advanced_resourcing_logo_transparent)
                72 -> Pair(LanguageManager.getInstance().getString(R.string.hh_marketplace_name), R.drawable.hunter_hamilton_logo_transparent)
                73 -> Pair(LanguageManager.getInstance().getString(R.string.dp_marketplace_name), R.drawable.digital_people_logo_transparent)
                74 -> Pair(LanguageManager.getInstance().getString(R.string.ware_marketplace_name), R.drawable.ware_technology_services_logo_transparent)
                76 -> Pair(LanguageManager.getInstance().getString(R.string.staffmark_marketplace_name), R.drawable.staffmark_logo_transparent)
                77 -> Pair(LanguageManager.getInstance().getString(R.string.xpo_marketplace_name), R.drawable.xpo_logo_transparent)
                else -> null
            }
        }

    }
}
