#!/bin/bash
# Compiles the app's resources with those of the AARs into target/resources.ap_ and writes the R
# classes into target/gen. R is made only for the packages whose R the code reads (OWN below) and
# for the AARs; the drawable-id holders in src/main/java (R$drawable.java, and the whole R of
# com.dorrerix.crash and flutter_sdk_base) keep their own values, so no generated R clashes with them.
set -e
cd "$(dirname "$0")"
OWN=(com.dorrerix.ad com.dorrerix.base com.dorrerix.photopicker com.dorrerix.webview com.dorrerix.flutter.sdk.flutter_sdk_login)
rm -rf target/aar-res target/gen && mkdir -p target/aar-res target/gen target/classes
S=() P=("${OWN[@]}")
for a in target/aar/*.aar; do
  d=target/aar-res/$(basename "$a" .aar); mkdir -p "$d"
  (cd "$d" && unzip -q -o "../../../$a" 'res/*' AndroidManifest.xml classes.jar 2>/dev/null || true)
  [ -d "$d/res" ] && S+=(-S "$d/res")
  P+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  [ -f "$d/classes.jar" ] && (cd target/classes && unzip -q -o "../../$d/classes.jar" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 2>/dev/null || true)
done
grep -rl '<id ' target/aar-res --include=*.xml | xargs -r sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g'
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${P[*]}")" -M src/main/AndroidManifest.xml \
  -S src/main/res "${S[@]}" $([ -d src/main/assets ] && echo -A src/main/assets) -I /usr/share/android-framework-res/framework-res.apk -J target/gen -F target/resources.ap_
# A package with a drawable-id holder keeps it: its generated R loses the drawable class.
for h in $(cd src/main/java && find . -name 'R$drawable.java'); do
  r=target/gen/$(dirname "$h")/R.java
  [ -f "$r" ] && perl -0pi -e 's/public static final class drawable \{.*?\n    \}\n//s' "$r"
done
true
